/*
 * Holds an assistant with its opening messages, and rebuilds those messages into the nested
 * initial-message shape the assistant endpoint takes.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusAssistant(
    var id: String = "",
    var rawJson: String? = null,
    val name: String?,
    val publicName: String?,
    val avatarUrl: String?,
    @Transient var dialog: String = "",
    @Transient var node: String = "",
    var messages: List<KusChatMessage> = emptyList()
) {
    /**
     * The assistant's opening messages in the form the assistant endpoint takes them back.
     */
    val initialMessages: List<Any>
        get() = messages.map {
            // The template supplies the id, type, body and actions. A message without a template
            // keeps its own body, and the other template fields stay null.
            KusAssistantInitialMessage(
                meta = KusAssistantInitTemplate(
                    KusAssistantInitTemplateType(
                        id = it.template?.id,
                        templateType = it.template?.templateType,
                        body = it.template?.messageBody ?: it.body,
                        actions = it.template?.messageActions
                    )
                ),
                direction = it.direction,
                directionType = it.directionType,
                importedAt = it.importedAt,
                lang = it.lang,
                trackingId = it.trackingId
            )
        }
}
