/*
 * Text-only template: body serves as the message body, actions are always null, type is TEXT's
 * value.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class KusTextMessageTemplate(
    val body: String
) : KusMessageTemplate(KusMessageTemplateType.TEXT.value) {
    override val messageBody: String
        get() = body

    @Suppress("RedundantNullableReturnType")
    override val messageActions: Any?
        get() = null
}
