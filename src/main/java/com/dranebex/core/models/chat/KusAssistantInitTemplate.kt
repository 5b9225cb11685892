/*
 * Moshi-generated wrapper that nests one required template object under the key template.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusAssistantInitTemplate(
    val template: KusAssistantInitTemplateType
)
