/*
 * Inflates a knowledge-base category screen: the toolbar, the description, the article list and
 * the branding text. It also has three state layouts (empty, no network, offline), each wrapped in
 * KusLayoutKbStateBinding, which keeps just their roots.
 */
package com.dranebex.ui.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.ui.R

class KusFragmentKbCategoryBinding private constructor(
    val root: ViewGroup,
    val toolbar: Toolbar,
    val categoryDescription: TextView,
    val rvKbCategory: RecyclerView,
    val emptyView: KusLayoutKbStateBinding,
    val noNetworkView: KusLayoutKbStateBinding,
    val offlineBanner: KusLayoutKbStateBinding,
    val branding: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): KusFragmentKbCategoryBinding {
            val root = inflater.inflate(R.layout.kus_fragment_kb_category, parent, attachToParent) as ViewGroup
            // The three state wrappers share one type, so callers tell them apart only by field.
            // Their children are not bound here.
            return KusFragmentKbCategoryBinding(
                root,
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.category_description),
                root.findViewById(R.id.rv_kb_category),
                KusLayoutKbStateBinding(root.findViewById(R.id.empty_view)),
                KusLayoutKbStateBinding(root.findViewById(R.id.no_network_view)),
                KusLayoutKbStateBinding(root.findViewById(R.id.offline_banner)),
                root.findViewById(R.id.branding)
            )
        }
    }
}
