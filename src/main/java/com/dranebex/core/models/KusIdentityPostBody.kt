/*
 * Carries one required externalToken, which KusIdentityPostBodyJsonAdapter reads and writes as a
 * JSON object.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusIdentityPostBody(val externalToken: String)
