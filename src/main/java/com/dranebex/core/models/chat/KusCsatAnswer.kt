package com.dranebex.core.models.chat

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * A user's answer to a CSAT question.
 */
@JsonClass(generateAdapter = true)
@Keep
@Parcelize
public data class KusCsatAnswer(
  // The ID of this CsatAnswer object.
  val id: String,
  /**
   * The question displayed to the user.
   */
  val prompt: String,
  /**
   * The user facing text of the answer to this `prompt`.
   */
  val answer: String? = null,
  /**
   * The raw value of the answer to this `prompt`.
   */
  val answerRaw: String? = null,
  /**
   * All user facing selections of the answer to this `prompt`.
   */
  val selections: List<String>? = null,
  /**
   * All raw values of the answer to this `prompt`.
   */
  val selectionsRaw: List<String>? = null,
) : Parcelable
