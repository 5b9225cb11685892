/*
 * Picks the assistant that new chats start with, by its id.
 */
package com.dranebex.core.models.chat

/**
 * The assistant chats start with.
 */
sealed class KusActiveAssistant {
    data class WithId(val id: String) : KusActiveAssistant()
}
