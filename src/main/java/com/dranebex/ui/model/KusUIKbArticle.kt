/*
 * Adapts a knowledge-base article for the article screen.
 */
package com.dranebex.ui.model

import com.dranebex.core.models.kb.KusKbArticle

/**
 * An article as the article screen shows it: url is the page of its content.
 */
data class KusUIKbArticle(
    val title: String,
    val lang: String,
    val slug: String?,
    val hash: String?,
    val url: String
)

/**
 * Copies title, lang, slug and hash, and adds the given page url.
 */
fun KusKbArticle.asUIModel(url: String) = KusUIKbArticle(title, lang, slug, hash, url)
