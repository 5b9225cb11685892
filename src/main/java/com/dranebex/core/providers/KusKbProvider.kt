package com.dranebex.core.providers

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import java.util.Locale

/**
 * Every lookup except settings takes a Locale, so results are requested per locale; getArticleById
 * also takes the knowledge base, which defaults to the configured one when null.
 */
interface KusKbProvider {
    suspend fun getKnowledgeBaseSettings(): KusResult<KusKnowledgeBaseConfig>

    suspend fun fetchRootCategory(locale: Locale): KusResult<KusKbCategory>

    suspend fun searchArticles(query: String, page: Int, perPage: Int, locale: Locale): KusResult<List<KusKbArticle>>

    suspend fun fetchCategoryById(categoryId: String, locale: Locale): KusResult<KusKbCategory>

    suspend fun getArticleById(articleId: String, locale: Locale, knowledgeBaseId: String?): KusResult<KusKbArticle>
}
