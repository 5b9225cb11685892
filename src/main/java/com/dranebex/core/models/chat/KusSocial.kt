/*
 * Moshi-serializable pair of a username string and a KusSocialType, both required.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusSocial(
    val username: String,
    val type: KusSocialType
)
