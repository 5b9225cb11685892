/*
 * Inflates the chat history screen and groups the views of its toolbar, empty state and no-network
 * state into small holders that look up their own children. The list, swipe refresh, app bar,
 * banner, new-conversation button and watermark are looked up directly from the root. The holders
 * keep their root, so a caller can show or hide a whole state at once.
 */
package com.dranebex.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dranebex.ui.R
import com.dranebex.ui.ui.chathistory.KusAvatarView
import com.google.android.material.appbar.AppBarLayout

class KusFragmentChatHistoryBinding private constructor(
    val root: View,
    val min: View?,
    val title: TextView?,
    val appbarLayout: AppBarLayout,
    val motionToolbar: MotionToolbar?,
    val conversationOfflineBanner: View,
    val conversationListSwipeRefresh: SwipeRefreshLayout,
    val rvConversation: RecyclerView,
    val emptyChatView: EmptyChatView,
    val noNetworkView: NoNetworkView,
    val btnNewConversation: Button,
    val dranebexWatermark: View
) {
    /**
     * Searches only below the view it is given, so its ids are resolved inside the motion toolbar.
     */
    class MotionToolbar(root: View) {
        val teamAvatar: KusAvatarView = root.findViewById(R.id.team_avatar)
        val greeting: TextView = root.findViewById(R.id.greeting)
        val waiting: TextView = root.findViewById(R.id.waiting)
    }

    /**
     * Keeps root so the whole state can be shown or hidden, and finds its image and create button
     * inside it.
     */
    class EmptyChatView(val root: View) {
        val offlineImage: ImageView = root.findViewById(R.id.offline_image)
        val btnCreateConversation: Button = root.findViewById(R.id.btn_create_conversation)
    }

    /**
     * Keeps root together with its retry button.
     */
    class NoNetworkView(val root: View) {
        val retryConversation: Button = root.findViewById(R.id.retry_conversation)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): KusFragmentChatHistoryBinding {
            val root = inflater.inflate(R.layout.kus_fragment_chat_history, parent, attachToParent)
            // Only the motion toolbar is looked up as a plain View and wrapped when present. min
            // and title are nullable too, while the empty and no-network holders are always built.
            return KusFragmentChatHistoryBinding(
                root,
                root.findViewById(R.id.min),
                root.findViewById(R.id.title),
                root.findViewById(R.id.appbar_layout),
                root.findViewById<View>(R.id.motion_toolbar)?.let { MotionToolbar(it) },
                root.findViewById(R.id.conversation_offline_banner),
                root.findViewById(R.id.conversation_list_swipe_refresh),
                root.findViewById(R.id.rv_conversation),
                EmptyChatView(root.findViewById(R.id.empty_chat_view)),
                NoNetworkView(root.findViewById(R.id.no_network_view)),
                root.findViewById(R.id.btn_new_conversation),
                root.findViewById(R.id.dranebex_watermark)
            )
        }
    }
}
