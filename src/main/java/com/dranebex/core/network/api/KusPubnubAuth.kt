/*
 * Data class for a PubNub auth reply: a ttl, one shared keyset token, and a list of org keyset
 * tokens.
 */
package com.dranebex.core.network.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusPubnubAuth(val ttl: Double, var sharedKeyset: KusKeysetToken, var orgKeysets: List<KusKeysetToken>)
