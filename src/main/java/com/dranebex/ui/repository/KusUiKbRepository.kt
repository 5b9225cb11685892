/*
 * Declares how visited knowledge-base articles are recorded, summarised as deflection data, and
 * reset.
 */
package com.dranebex.ui.repository

import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.kb.KusKbArticle

interface KusUiKbRepository {
    suspend fun getKbLastDeflectionData(articles: List<KusKbArticle>?): KusKbLastDeflectionData
    fun addKbDeflectArticle(article: KusKbArticle)
    fun clear()
}
