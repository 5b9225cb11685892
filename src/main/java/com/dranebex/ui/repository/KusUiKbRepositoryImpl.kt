/*
 * Keeps visited knowledge-base article ids in one in-memory set and turns an article list into
 * deflection data. Each article is flagged as visited or not and given a built URL, and clear
 * empties the set.
 */
package com.dranebex.ui.repository

import com.dranebex.core.models.chat.KusKbLastDeflectionArticleVisitedData
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.kb.KusKbArticle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KusUiKbRepositoryImpl(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val kbDeflectArticles: MutableSet<String> = mutableSetOf(),
) : KusUiKbRepository {
    override fun addKbDeflectArticle(article: KusKbArticle) {
        // A null article id is stored as an empty string, the same key the lookup below uses for
        // such articles.
        kbDeflectArticles.add(article.articleId.orEmpty())
    }

    override suspend fun getKbLastDeflectionData(articles: List<KusKbArticle>?): KusKbLastDeflectionData =
        withContext(defaultDispatcher) {
            // A null list gives an empty list. For an article with lang en, slug intro and hash
            // x1, the url is kbUrl followed by /en/intro-x1, and visited is 1 only if that id was
            // added before.
            KusKbLastDeflectionData(
                articles?.map { article: KusKbArticle ->
                    KusKbLastDeflectionArticleVisitedData(
                        visited =
                        if (kbDeflectArticles.contains(
                                article.articleId.orEmpty(),
                            )
                        ) 1 else 0,
                        id = article.articleId.orEmpty(),
                        version = article.id,
                        lang = article.lang,
                        title = article.title,
                        url =
                        (
                            article.kbUrl +
                                "/${article.lang}/${article.slug}-" +
                                article.hash
                            ),
                    )
                }?.toList()
                    ?: ArrayList<KusKbLastDeflectionArticleVisitedData>(),
            )
        }

    override fun clear() {
        kbDeflectArticles.clear()
    }
}
