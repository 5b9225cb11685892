/*
 * Pairs a satisfaction response with its form, its conversation and the response time.
 */
package com.dranebex.core.models.chat

/**
 * A satisfaction response with its form. timetoken is the PubNub timetoken it arrived with.
 */
data class KusSatisfaction(
    val id: String,
    val rawJson: Any?,
    val response: KusCsatResponse?,
    val form: KusCsatForm?,
    val conversationId: String?,
    val responseUnixTime: Long
) {
    /**
     * Stays 0 until set. Because it is outside the constructor, equals and copy ignore it.
     */
    var timetoken: Long = 0
}

data class KusSatisfactionNetworkPostBody(
    val rating: Int,
    val answers: List<KusCsatAnswer>? = null
)
