/*
 * Holds one required email string, read and written by its generated JSON adapter.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class KusEmail(
  val email: String,
)
