package com.dranebex.core.models.kb

/**
 * A knowledge-base article. kbUrl is the base of its web address.
 */
data class KusKbArticle(
    var id: String = "",
    var rawJson: Any? = null,
    val articleId: String? = null,
    val title: String,
    val lang: String,
    val slug: String? = null,
    val hash: String? = null,
    val published: Boolean = false,
    val kbUrl: String? = null
)
