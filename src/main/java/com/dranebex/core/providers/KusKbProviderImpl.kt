/*
 * Loads knowledge base settings, categories and articles from the public knowledge base API, and
 * returns each answer as a KusResult. Every public method hands its API call to request, which
 * runs it on ioDispatcher, logs any exception and turns it into KusResult.Error. The knowledge
 * base id is looked up inside that call, so a missing id also comes back as an Error and is never
 * thrown to the caller.
 */
package com.dranebex.core.providers

import com.dranebex.core.DranebexCore
import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.network.api.KusPublicKbApi
import com.dranebex.core.repository.KusChatSettingRepository
import com.dranebex.core.utils.extensions.formattedLanguage
import com.dranebex.core.utils.log.KusLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The knowledge base of the options, or else the one the chat settings name.
 */
internal class KusKbProviderImpl(
    private val service: KusPublicKbApi,
    private val chatSettingRepository: KusChatSettingRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KusKbProvider {

    /**
     * The id from the options wins, and the chat settings are read only when the options have
     * none. When neither has an id this throws; every caller runs it inside request, which turns
     * the throw into KusResult.Error.
     */
    private suspend fun knowledgeBaseId(): String =
        DranebexCore.dranebexOptions?.knowledgeBaseId
            ?: chatSettingRepository.getChatSettings().dataOrNull?.kbId
            ?: throw KusApplicationException("No knowledge base is configured")

    /**
     * name is used only in the log line. The switch to ioDispatcher wraps both the call and the
     * catch, so callers may be on any dispatcher.
     */
    private suspend fun <T> request(name: String, call: suspend () -> T): KusResult<T> = withContext(ioDispatcher) {
        try {
            KusResult.Success(call())
        } catch (e: Exception) {
            KusLog.kusLogError("Error while fetching $name", e)
            KusResult.Error(e)
        }
    }

    override suspend fun getKnowledgeBaseSettings(): KusResult<KusKnowledgeBaseConfig> =
        request("knowledge base settings") { service.getKnowledgeBaseSettings(knowledgeBaseId()) }

    override suspend fun fetchRootCategory(locale: Locale): KusResult<KusKbCategory> =
        request("root category") { service.getRootCategory(locale.formattedLanguage(), knowledgeBaseId()) }

    override suspend fun searchArticles(query: String, page: Int, perPage: Int, locale: Locale): KusResult<List<KusKbArticle>> =
        request("articles for $query") {
            service.searchArticles(query, locale.formattedLanguage(), knowledgeBaseId(), page, perPage)
        }

    override suspend fun fetchCategoryById(categoryId: String, locale: Locale): KusResult<KusKbCategory> =
        request("category $categoryId") {
            // Every category request sends CHILDREN_LIMIT, 100, along with the category id.
            service.getCategory(categoryId, CHILDREN_LIMIT, locale.formattedLanguage(), knowledgeBaseId())
        }

    override suspend fun getArticleById(articleId: String, locale: Locale, knowledgeBaseId: String?): KusResult<KusKbArticle> =
        request("article $articleId") {
            // Inside the lambda, knowledgeBaseId is the nullable parameter and knowledgeBaseId()
            // is the lookup above, so a given id is used as is and the configured one is looked up
            // only when the argument is null.
            service.getArticle(articleId, locale.formattedLanguage(), knowledgeBaseId ?: knowledgeBaseId())
        }

    private companion object {
        const val CHILDREN_LIMIT = 100
    }
}
