/*
 * Builds KusArticleViewModel with a provider and knowledge base id, so a ViewModelProvider can
 * create it with constructor arguments.
 */
package com.dranebex.ui.ui.kb.articles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dranebex.core.providers.KusKbProvider

class KusArticleViewModelFactory(
    private val kbProvider: KusKbProvider,
    private val knowledgeBaseId: String?
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The cast is unchecked because a KusArticleViewModel is returned whatever modelClass asks
     * for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return KusArticleViewModel(
            kbProvider,
            knowledgeBaseId
        ) as T
    }
}
