/*
 * Enriches a conversation in place with its unread count and with users resolved from its
 * responder ids, and returns that same instance.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusUser

internal suspend fun KusConversationRepositoryImpl.transformConversationBody(conversation: KusConversation): KusConversation {
    conversation.unreadMessageCount = getUnreadCountForConversation(conversation.id)
    val usersSet = conversation.users?.toMutableSet() ?: mutableSetOf()
    if (conversation.responders?.isNotEmpty() == true) {
        val transformedUsers = conversation.responders!!.mapNotNull {
            userRepository.getUser(it).dataOrNull
        }
        usersSet.addAll(transformedUsers)
    }
    // Users is left unchanged when the set is empty, so null is not replaced by an empty set.
    if (usersSet.isNotEmpty())
        conversation.users = usersSet
    return conversation
}
