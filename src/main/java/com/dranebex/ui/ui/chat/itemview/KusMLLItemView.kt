/*
 * Shows one choice of a multi-level list as a plain text row, and a tap reports that choice to the
 * listener.
 */
package com.dranebex.ui.ui.chat.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranebex.core.models.chat.KusMLLChild
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView

/**
 * One choice of a multi-level list.
 */
internal class KusMLLItemView(private val listener: MLLClickListener) : KusItemView<KusMLLChild>(KusMLLChild::class) {
    /**
     * The layout's root must be a TextView, since bind casts the view to one.
     */
    override fun createView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.kus_item_mll, parent, false)

    override fun bind(view: View, item: KusMLLChild) {
        (view as TextView).text = item.displayName
        // The listener is set on every bind, so a recycled row reports its current choice.
        view.setOnClickListener { listener.mllClicked(item) }
    }
}
