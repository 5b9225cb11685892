package com.dranebex.core.models.chat

/**
 * Represents the template for a message.
 */
sealed class KusMessageTemplate(
    /**
     * The type of the template.
     */
    val templateType: String,
    /**
     * The ID of the message this template belongs to; excluded from serialization.
     */
    @Transient
    var id: String = ""
) {
    /**
     * This is nullable, so a template may carry no body text.
     */
    abstract val messageBody: String?

    abstract val messageActions: Any?
}
