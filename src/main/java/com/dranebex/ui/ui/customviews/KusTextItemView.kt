/*
 * Shows a KusTextItem as a list row whose root view is itself the TextView.
 */
package com.dranebex.ui.ui.customviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranebex.ui.R
import com.dranebex.ui.adapters.KusItemView

class KusTextItemView : KusItemView<KusTextItem>(KusTextItem::class) {
    override fun createView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.kus_item_text, parent, false)

    /**
     * The cast requires the root of kus_item_text to be a TextView.
     */
    override fun bind(view: View, item: KusTextItem) {
        (view as TextView).text = item.text
    }
}
