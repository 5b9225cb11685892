/*
 * Read-receipt event whose eventType defaults to "read" when not given.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusReadReceipt(val eventType: String = "read")
