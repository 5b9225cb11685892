/*
 * Holds a single Boolean, delivered, which defaults to true when omitted.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusDeliveredNetworkPostBody(
    val delivered: Boolean = true
)
