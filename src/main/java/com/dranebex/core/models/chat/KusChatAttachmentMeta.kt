/*
 * Wraps the attachment metadata fields under a single meta key for Moshi.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusChatAttachmentMeta(
    val meta: KusChatAttachmentMetaFields
)
