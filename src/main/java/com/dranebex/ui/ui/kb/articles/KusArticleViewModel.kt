/*
 * Loads a knowledge-base article through the provider and exposes it to the UI as LiveData, with
 * an error flag and events for the browser and close actions. openArticleById starts two
 * coroutines: one stores the KB settings in _kbConfig, and the other posts the article result into
 * _article, from which article and loadingError are both derived. openInBrowser builds its URL
 * from the current value of article.
 */
package com.dranebex.ui.ui.kb.articles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.ui.Dranebex
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusUIKbArticle
import com.dranebex.ui.model.asUIModel
import kotlinx.coroutines.launch
import java.util.Locale

class KusArticleViewModel(
    private val kbProvider: KusKbProvider,
    private val knowledgeBaseId: String?
) : ViewModel() {

    private val _article = MutableLiveData<KusResult<KusKbArticle>>()
    /**
     * Success becomes the UI model with an embed URL, for example lang "en", slug "setup", hash
     * "a1b2" giving base/en/embed/articles/setup-a1b2. Every other result, Error included, shows
     * as Loading.
     */
    val article: LiveData<KusResult<KusUIKbArticle>> = _article.map { articleResult ->
        when (articleResult) {
            is KusResult.Success -> {
                Dranebex.dranebexOptions?.hostDomain
                val url = "${DranebexCore.kbBaseUrl()}/${articleResult.data.lang}/embed/articles/${articleResult.data.slug}-${articleResult.data.hash}"
                KusResult.Success(articleResult.data.asUIModel(url))
            }
            else -> {
                KusResult.Loading
            }
        }
    }

    private val _kbConfig = MutableLiveData<KusResult<KusKnowledgeBaseConfig>>()

    /**
     * This maps the raw _article because article shows errors as Loading.
     */
    val loadingError: LiveData<Boolean> = _article.map {
        it is KusResult.Error
    }

    private val _openInBrowserEvent = MutableLiveData<KusEvent<String>>()
    val openInBrowserEvent: LiveData<KusEvent<String>> = _openInBrowserEvent

    private val _closeEvent = MutableLiveData<KusEvent<Boolean>>()
    val closeEvent: LiveData<KusEvent<Boolean>> = _closeEvent

    /**
     * The two coroutines are not ordered relative to each other. A failed settings fetch leaves
     * _kbConfig unchanged. The article is requested for the device's default locale.
     */
    fun openArticleById(id: String) {
        viewModelScope.launch {
            val kbSettings = kbProvider.getKnowledgeBaseSettings()
            // Fetch KB settings in background
            if (kbSettings is KusResult.Success) {
                _kbConfig.postValue(kbSettings)
            }
        }
        viewModelScope.launch {
            val result = kbProvider.getArticleById(
                id,
                Locale.getDefault(),
                knowledgeBaseId
            )
            _article.postValue(result)
        }
    }

    internal fun openInBrowser() {
        viewModelScope.launch {
            val kbSettings = kbProvider.getKnowledgeBaseSettings()
            // Prefer the KB's own domain, fall back to the default KB base URL
            val baseUrl = kbSettings?.dataOrNull?.domain?.let { "https://${it.domainName}" }
                ?: DranebexCore.kbBaseUrl()
            // Unlike the in-app URL, this one has no "/embed/articles" segment.
            val url = "$baseUrl/${article.value?.dataOrNull?.lang}/${article.value?.dataOrNull?.slug}-${article.value?.dataOrNull?.hash}"
            _openInBrowserEvent.postValue(KusEvent(url))
        }
    }
}
