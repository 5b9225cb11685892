package com.dranebex.core.models.kb

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.JsonClass

/**
 * A knowledge-base category. positions and categoryPositions order its articles and sub
 * categories; the document adapter fills subcategories and articles from the included documents.
 */
@JsonClass(generateAdapter = true)
data class KusKbCategory(
    var id: String = "",
    val title: String?,
    val description: String?,
    val disabled: Boolean? = false,
    val positions: List<String>,
    val categoryPositions: List<String>,
    val parent: String?,
    @KusDate val createdAt: Long,
    @KusDate val updatedAt: Long,
    val published: Boolean?,
    val deleted: Boolean? = false,
    @Transient var subcategories: List<KusKbCategory> = emptyList(),
    @Transient var articles: List<KusKbArticle> = emptyList(),
    var rawJson: Any? = null
)
