/*
 * Receives a tapped knowledge base article from its list row.
 */
package com.dranebex.ui.ui.kb.itemview

import com.dranebex.core.models.kb.KusKbArticle

interface KbArticleItemListener {
    fun onClick(article: KusKbArticle)
}
