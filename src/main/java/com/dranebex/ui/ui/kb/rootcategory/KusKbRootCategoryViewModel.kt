/*
 * Loads the knowledge base root category for the device locale and derives the screen's state from
 * one result stream. networkResult holds Loading and then the fetched result. The ui data and the
 * empty flag map from it, and the network error flag combines it with connectivity. The reconnect
 * event is true only when the monitor allows reconnecting and the last result was an error while
 * connected.
 */
package com.dranebex.ui.ui.kb.rootcategory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.ui.kb.subcategory.SubCategoryUiData
import com.dranebex.ui.utils.KusNetworkMonitor
import com.dranebex.ui.utils.extensions.combine
import kotlinx.coroutines.launch
import java.util.Locale

internal class KusKbRootCategoryViewModel(
    private val kbProvider: KusKbProvider,
    private val chatProvider: KusChatProvider,
    networkMonitor: KusNetworkMonitor
) : ViewModel() {

    private val networkResult = MutableLiveData<KusResult<KusKbCategory>>()
    private val _rootCategoryUiData = MediatorLiveData<SubCategoryUiData>()
    val rootCategoryUiData: LiveData<SubCategoryUiData> get() = _rootCategoryUiData

    /**
     * An identity map that exposes the monitor's connectivity as LiveData for the other streams to
     * build on.
     */
    val networkConnected = networkMonitor.observeNetworkState().map { it }

    val noResult =
        networkResult.map { it is KusResult.Success && it.data.subcategories.isEmpty() && it.data.articles.isEmpty() }

    val networkError = networkResult.combine(networkConnected) { result, isConnected ->
        isConnected && result is KusResult.Error
    }
    private val shouldReconnect =
        networkConnected.map { networkMonitor.shouldReconnect(it) }

    val tryReconnect =
        shouldReconnect.combine(networkError) { shouldReconnect, networkError -> KusEvent(shouldReconnect && networkError) }

    /**
     * Shows branding by default when the settings fail or lack the flag.
     */
    val dranebexBranding: LiveData<Boolean> = liveData {
        emit(chatProvider.getChatSettings().dataOrNull?.showBrandingIdentifier ?: true)
    }

    init {
        // Only successes update the ui data, so a Loading or error result keeps the last content
        // on screen.
        _rootCategoryUiData.addSource(networkResult) {
            if (it is KusResult.Success) {
                _rootCategoryUiData.value = SubCategoryUiData(
                    it.data.title,
                    it.data.description,
                    it.data.articles,
                    it.data.subcategories
                )
            }
        }
        // Fetching from init starts loading as soon as the view model is created, before any view
        // observes it.
        fetchRootCategory()
    }

    fun fetchRootCategory() {
        // Set synchronously so observers see Loading before the fetch starts. postValue then
        // delivers the result on the main thread.
        networkResult.value = KusResult.Loading
        viewModelScope.launch {
            networkResult.postValue(kbProvider.fetchRootCategory(Locale.getDefault()))
        }
    }
}
