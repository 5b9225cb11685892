/*
 * Wraps one required message template for JSON decoding.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusMessageTemplateMeta(
    val template: KusMessageTemplate
)
