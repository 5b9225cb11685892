package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

/**
 * Identifies the author.
 */
@JsonClass(generateAdapter = true)
public data class KusCreatedBy(
  /**
   * The entity type of the author. Defaults to `user`.
   */
  val type: String? = "user",
  /**
   * The ID of the author.
   */
  val `data`: String?,
)
