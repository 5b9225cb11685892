/*
 * Inflates the knowledge-base article screen: the toolbar, the title, the web view that shows the
 * content, and an error text.
 */
package com.dranebex.ui.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dranebex.ui.R

class KusFragmentKbArticleBinding private constructor(
    val root: ViewGroup,
    val toolbar: Toolbar,
    val articleTitle: TextView,
    val articleWebView: WebView,
    val articleError: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): KusFragmentKbArticleBinding {
            // The cast requires a ViewGroup root. With attachToParent true, inflate returns
            // parent, so root is then the parent.
            val root = inflater.inflate(R.layout.kus_fragment_kb_article, parent, attachToParent) as ViewGroup
            return KusFragmentKbArticleBinding(
                root,
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.article_title),
                root.findViewById(R.id.article_web_view),
                root.findViewById(R.id.article_error)
            )
        }
    }
}
