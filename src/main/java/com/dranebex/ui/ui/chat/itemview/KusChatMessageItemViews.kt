/*
 * Renders the chat list rows: the agent's bubble, the customer's bubble and the new-messages
 * divider. Each is a KusItemView that inflates its own layout and binds one message type. They
 * share two private helpers. inflate creates a row without attaching it. showOrRemove builds the
 * footer line and hides it when it has nothing to show. An agent bubble passes its multi-level
 * list tree to the MLLClickListener given at construction.
 */
package com.dranebex.ui.ui.chat.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranebex.core.models.chat.KusMLLMessageTemplate
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatMessageState
import com.dranebex.ui.utils.extensions.asMessageTimestampText
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

/**
 * Passes false for attachToRoot, so the row comes back unattached and the parent only supplies its
 * layout params.
 */
private fun ViewGroup.inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/**
 * Joins the footer pieces, so ["name", "10:42"] becomes "name · 10:42". An empty list leaves empty
 * text and removes the view.
 */
private fun TextView.showOrRemove(parts: List<CharSequence>) {
    text = parts.joinToString(" · ")
    if (parts.isEmpty()) remove() else show()
}

/**
 * An agent's bubble: the sender's name under the last of a run, the time where a group ends, and
 * for a multi-level list a button that opens its choices.
 */
internal class KusOtherChatMessageItemView(private val mllClickListener: MLLClickListener) :
    KusItemView<KusUIChatMessage.OtherChatMessage>(KusUIChatMessage.OtherChatMessage::class) {
    override fun createView(parent: ViewGroup) = parent.inflate(R.layout.kus_item_chat_other)

    override fun bind(view: View, item: KusUIChatMessage.OtherChatMessage) {
        view.findViewById<TextView>(R.id.message).text = item.text
        val openMll = view.findViewById<View>(R.id.open_mll)
        // Any other template, or none, casts to null, and that hides the button.
        val mll = item.template as? KusMLLMessageTemplate
        if (mll == null) {
            openMll.remove()
        } else {
            openMll.show()
            // The listener is set again on every bind, so a recycled row never opens an earlier
            // message's tree.
            openMll.setOnClickListener { mllClickListener.mllClicked(mll.actions.tree) }
        }
        // The name appears only when shouldShowTail is set and the time only when showDateHeader
        // is set. If neither is set, the footer is removed.
        view.findViewById<TextView>(R.id.footer).showOrRemove(
            listOfNotNull(
                item.sentByUser?.displayName?.takeIf { item.shouldShowTail },
                item.createdAt.asMessageTimestampText(view.context).takeIf { item.showDateHeader }
            )
        )
    }
}

/**
 * The customer's bubble, with its time and whether it is still sending or failed.
 */
internal class KusSelfChatMessageItemView :
    KusItemView<KusUIChatMessage.SelfChatMessage>(KusUIChatMessage.SelfChatMessage::class) {
    override fun createView(parent: ViewGroup) = parent.inflate(R.layout.kus_item_chat_self)

    override fun bind(view: View, item: KusUIChatMessage.SelfChatMessage) {
        view.findViewById<TextView>(R.id.message).text = item.text
        // The when must cover every state, so adding a state to KusUIChatMessageState stops this
        // from compiling until it is handled.
        val state = when (item.state) {
            KusUIChatMessageState.SENDING -> view.context.getString(R.string.kus_chat_sending)
            KusUIChatMessageState.FAILED -> view.context.getString(R.string.kus_chat_not_sent)
            KusUIChatMessageState.SENT -> null
        }
        // A sending or failed label takes the timestamp's place. Only a sent message can show its
        // time, and only when showDateHeader is set.
        view.findViewById<TextView>(R.id.footer).showOrRemove(
            listOfNotNull(state ?: item.createdAt.asMessageTimestampText(view.context).takeIf { item.showDateHeader })
        )
    }
}

/**
 * The "new messages" divider.
 */
internal class KusChatEventItemView : KusItemView<KusUIChatMessage.KusChatEvent>(KusUIChatMessage.KusChatEvent::class) {
    override fun createView(parent: ViewGroup) = parent.inflate(R.layout.kus_item_chat_event)

    /**
     * The divider has fixed content, so there is nothing to bind.
     */
    override fun bind(view: View, item: KusUIChatMessage.KusChatEvent) = Unit
}
