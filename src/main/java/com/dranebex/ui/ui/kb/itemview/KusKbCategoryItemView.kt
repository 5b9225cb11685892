/*
 * Shows a knowledge base category's title and optional description, and reports taps to the
 * listener.
 */
package com.dranebex.ui.ui.kb.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView
import com.dranebex.ui.utils.extensions.remove
import com.dranebex.ui.utils.extensions.show

class KusKbCategoryItemView(
    private val listener: KbCategoryItemListener
) : KusItemView<KusKbCategory>(KusKbCategory::class) {
    override fun createView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.kus_item_kb_category, parent, false)

    override fun bind(view: View, item: KusKbCategory) {
        view.findViewById<TextView>(R.id.kus_category_title).text = item.title
        val description = view.findViewById<TextView>(R.id.kus_category_description)
        description.text = item.description
        // A null, empty or whitespace-only description removes its view so the row collapses to
        // the title. Any other text shows it again, which matters on a recycled row.
        if (item.description.isNullOrBlank()) description.remove() else description.show()
        view.setOnClickListener { listener.onClick(item) }
    }
}
