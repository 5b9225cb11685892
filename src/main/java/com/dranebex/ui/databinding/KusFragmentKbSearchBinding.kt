/*
 * Inflates the knowledge-base search screen: the toolbar, the search field and the result list.
 * Its empty, no-network and offline states are wrapped in KusLayoutKbStateBinding.
 */
package com.dranebex.ui.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.ui.R

class KusFragmentKbSearchBinding private constructor(
    val root: ViewGroup,
    val toolbar: Toolbar,
    val searchBar: SearchView,
    val rvSearchArticles: RecyclerView,
    val emptySearchView: KusLayoutKbStateBinding,
    val noNetworkView: KusLayoutKbStateBinding,
    val offlineBanner: KusLayoutKbStateBinding
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): KusFragmentKbSearchBinding {
            val root = inflater.inflate(R.layout.kus_fragment_kb_search, parent, attachToParent) as ViewGroup
            // Uses the same state wrapper as the category screen, but the empty state comes from
            // empty_search_view. Children of the states stay unbound.
            return KusFragmentKbSearchBinding(
                root,
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.search_bar),
                root.findViewById(R.id.rv_search_articles),
                KusLayoutKbStateBinding(root.findViewById(R.id.empty_search_view)),
                KusLayoutKbStateBinding(root.findViewById(R.id.no_network_view)),
                KusLayoutKbStateBinding(root.findViewById(R.id.offline_banner))
            )
        }
    }
}
