/*
 * Loads one knowledge-base category by id in the device's default locale and turns the result into
 * screen state. Every load passes through networkResult. The init block makes _subCategoriesUiData
 * observe it and then starts the first fetch. The empty-state, error and reconnect flags are all
 * derived from it together with the network state. Calling fetchCategoryById again runs the same
 * path, so it also serves as a retry.
 */
package com.dranebex.ui.ui.kb.subcategory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.utils.KusNetworkMonitor
import com.dranebex.ui.utils.extensions.combine

import kotlinx.coroutines.launch

import java.util.Locale

class KusKbSubCategoryViewModel(
    private val categoryId: String,
    private val kbProvider: KusKbProvider,
    private val chatProvider: KusChatProvider,
    networkMonitor: KusNetworkMonitor
) : ViewModel() {

    private val networkResult = MutableLiveData<KusResult<KusKbCategory>>()
    private val _subCategoriesUiData = MediatorLiveData<SubCategoryUiData>()
    val subCategoriesUiData: LiveData<SubCategoryUiData> get() = _subCategoriesUiData

    val networkConnected = networkMonitor.observeNetworkState().map { it }

    // A successful load with neither subcategories nor articles counts as "no result"
    val noResult =
        networkResult.map { it is KusResult.Success && it.data.subcategories.isNullOrEmpty() && it.data.articles.isNullOrEmpty() }
    /**
     * True only while connected, so a failed load while offline does not count as a network error.
     */
    val networkError = networkResult.combine(networkConnected) { result, isConnected ->
        isConnected && result is KusResult.Error
    }
    private val shouldReconnect =
        networkConnected.map { networkMonitor.shouldReconnect(it) }
    val tryReconnect =
        shouldReconnect.combine(networkError) { shouldReconnect, networkError -> KusEvent(shouldReconnect && networkError) }

    /**
     * Falls back to true when settings can't be read or the flag is null, so branding shows unless
     * it is turned off.
     */
    val dranebexBranding: LiveData<Boolean> = liveData {
        val chatSetting = chatProvider.getChatSettings().dataOrNull
        val showBranding = chatSetting?.showBrandingIdentifier ?: true
        emit(showBranding)
    }

    init {
        // Only Success updates the UI data, so Loading and Error leave the content shown last in
        // place.
        _subCategoriesUiData.addSource(networkResult) {
            if (it is KusResult.Success) {
                with(_subCategoriesUiData) {
                    value = SubCategoryUiData(
                        it.data.title,
                        it.data.description,
                        it.data.articles,
                        it.data.subcategories
                    )
                }
            }
        }

        fetchCategoryById()
    }

    fun fetchCategoryById() {
        // Set through value, which must run on the main thread, so observers see Loading before
        // the request starts; the result arrives later through postValue.
        networkResult.value = KusResult.Loading
        viewModelScope.launch {
            // The locale is read on each call, so a retry after a locale change uses the new one.
            val currentLocale = Locale.getDefault()
            val result = kbProvider.fetchCategoryById(categoryId, currentLocale)
            networkResult.postValue(result)
        }
    }
}
