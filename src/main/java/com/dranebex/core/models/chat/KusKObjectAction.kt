/*
 * Action entry with a title, optional details and image URL, and a value whose valueType defaults
 * to "kobject" when omitted.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class KusKObjectAction(
  val titleText: String,
  val detailsText: String?,
  val imageUrl: String?,
  val value: String,
  val valueType: String = "kobject",
)
