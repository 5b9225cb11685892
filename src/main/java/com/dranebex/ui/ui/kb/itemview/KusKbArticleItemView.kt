/*
 * Shows a knowledge base article as a single title row and reports taps to the listener.
 */
package com.dranebex.ui.ui.kb.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView

class KusKbArticleItemView(
    private val listener: KbArticleItemListener
) : KusItemView<KusKbArticle>(KusKbArticle::class) {
    override fun createView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.kus_item_kb_article, parent, false)

    /**
     * The root must be a TextView. The listener is set on each bind so a recycled row reports its
     * current article.
     */
    override fun bind(view: View, item: KusKbArticle) {
        (view as TextView).text = item.title
        view.setOnClickListener { listener.onClick(item) }
    }
}
