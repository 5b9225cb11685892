/*
 * Adapts conversation rows for the shared adapter. Each inflated row carries a holder in its tag,
 * so child views are looked up once and reused on every bind.
 */
package com.dranebex.ui.ui.chathistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView
import com.dranebex.ui.model.KusUIConversation

internal class KusConversationItemView(
    private val itemListener: KusConversationItemViewHolder.ConversationItemListener,
    lifecycleOwner: LifecycleOwner
) : KusItemView<KusUIConversation>(KusUIConversation::class) {

    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.kus_item_conversation, parent, false)
        // bind depends on this tag. A view that was not made by createView would fail the cast
        // there.
        view.tag = KusConversationItemViewHolder(view)
        return view
    }

    override fun bind(view: View, item: KusUIConversation) {
        (view.tag as KusConversationItemViewHolder).bind(item, itemListener)
    }
}
