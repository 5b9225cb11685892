/*
 * Inflates the chat screen and looks up every view KusChatFragment drives. These are the header
 * texts, the offline banner, the message list, the scroll-to-bottom control and the typing
 * indicator, the satisfaction form, the quick reply row, the input with its send control, and the
 * watermark. The fragment keeps one instance per view and reads these fields directly.
 */
package com.dranebex.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.ui.R

/**
 * Plain View fields are only shown, hidden or clicked. KusChatFragment adds radio buttons to
 * satisfactionRatings and reply buttons to quickReplies at runtime.
 */
class KusFragmentChatBinding private constructor(
    val root: View,
    val title: TextView,
    val subtitle: TextView,
    val offlineBanner: View,
    val rvChat: RecyclerView,
    val scrollToBottom: View,
    val typingIndicator: TextView,
    val satisfaction: View,
    val satisfactionSender: TextView,
    val satisfactionPrompt: TextView,
    val satisfactionRatings: RadioGroup,
    val satisfactionComment: EditText,
    val submitSatisfaction: View,
    val quickReplies: LinearLayout,
    val messageInput: EditText,
    val send: View,
    val watermark: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): KusFragmentChatBinding {
            // Each lookup searches the inflated tree, so a field is usable only when its id exists
            // in kus_fragment_chat.
            val root = inflater.inflate(R.layout.kus_fragment_chat, parent, attachToParent)
            return KusFragmentChatBinding(
                root,
                root.findViewById(R.id.title),
                root.findViewById(R.id.subtitle),
                root.findViewById(R.id.offline_banner),
                root.findViewById(R.id.rv_chat),
                root.findViewById(R.id.scroll_to_bottom),
                root.findViewById(R.id.typing_indicator),
                root.findViewById(R.id.satisfaction),
                root.findViewById(R.id.satisfaction_sender),
                root.findViewById(R.id.satisfaction_prompt),
                root.findViewById(R.id.satisfaction_ratings),
                root.findViewById(R.id.satisfaction_comment),
                root.findViewById(R.id.submit_satisfaction),
                root.findViewById(R.id.quick_replies),
                root.findViewById(R.id.message_input),
                root.findViewById(R.id.send),
                root.findViewById(R.id.watermark)
            )
        }
    }
}
