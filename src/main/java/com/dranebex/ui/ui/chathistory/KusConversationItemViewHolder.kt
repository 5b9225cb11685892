/*
 * Fills one conversation row from a KusUIConversation: avatar, name, preview line, last message
 * time and unread badge. It then routes taps to a listener. The child views are found once at
 * construction and reused on every bind. For that reason bind sets or clears every field, so a
 * recycled row never keeps an earlier conversation's data.
 */
package com.dranebex.ui.ui.chathistory

import android.view.View
import android.widget.TextView
import com.dranebex.core.models.chat.AttachmentPreview
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.TextPreview
import com.dranebex.ui.R
import com.dranebex.ui.model.KusUIConversation
import com.dranebex.ui.utils.extensions.asMessageTimestampText
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

/**
 * The views of one conversation row.
 */
internal class KusConversationItemViewHolder(private val view: View) {
    private val avatar: KusAvatarView = view.findViewById(R.id.avatar)
    private val name: TextView = view.findViewById(R.id.name)
    private val preview: TextView = view.findViewById(R.id.preview)
    private val time: TextView = view.findViewById(R.id.time)
    private val unreadCount: TextView = view.findViewById(R.id.unread_count)

    fun bind(conversation: KusUIConversation, listener: ConversationItemListener) {
        avatar.setAvatarView(conversation.displayName, conversation.avatarUrl)
        name.text = conversation.displayName
        // A text preview is shown as it is. An attachment shows a sent or received label, chosen
        // by whether the customer sent it. No preview clears the line.
        preview.text = when (val convoPreview = conversation.preview) {
            is TextPreview -> convoPreview.text
            is AttachmentPreview -> view.context.getString(
                if (convoPreview.direction == KusChatMessageDirection.CUSTOMER) R.string.kus_history_attachment_sent
                else R.string.kus_history_attachment_received
            )
            null -> null
        }
        // With no last message time, the time text is cleared.
        time.text = conversation.lastMessageAt?.asMessageTimestampText(view.context)
        // Only a positive count shows the badge. For example, 3 shows "3", while 0 removes the
        // badge.
        if (conversation.unreadCount > 0) {
            unreadCount.text = conversation.unreadCount.toString()
            unreadCount.show()
        } else {
            unreadCount.remove()
        }
        // The listener is set on each bind so the click captures the current conversation.
        view.setOnClickListener { listener.onClick(conversation) }
    }

    /**
     * Receives the conversation whose row was tapped.
     */
    interface ConversationItemListener {
        fun onClick(conversation: KusUIConversation)
    }
}
