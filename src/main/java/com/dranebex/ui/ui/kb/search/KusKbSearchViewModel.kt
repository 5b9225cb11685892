/*
 * Runs a knowledge-base article search and exposes its one result as LiveData streams for the
 * screen: the articles, an empty-result flag, a network-error flag and a reconnect event. search
 * sets Loading at once, then posts the provider's result from a coroutine. All the derived streams
 * recompute from that result, and networkError and tryReconnect also follow the network monitor's
 * state.
 */
package com.dranebex.ui.ui.kb.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.utils.KusNetworkMonitor
import com.dranebex.ui.utils.extensions.combine
import java.net.UnknownHostException
import java.util.Locale
import kotlinx.coroutines.launch

internal class KusKbSearchViewModel(
    private val kbProvider: KusKbProvider,
    networkMonitor: KusNetworkMonitor
) : ViewModel() {

    private val searchResult = MutableLiveData<KusResult<List<KusKbArticle>>>()

    val articles = searchResult.map { it.dataOrNull }

    val networkConnected = networkMonitor
        .observeNetworkState()
        .map { it }

    val noResult = searchResult.map {
        // True for a successful empty list or for any failure other than host resolution; Loading
        // gives false. Host-resolution failures are left to networkError.
        it is KusResult.Success && it.data.isEmpty() ||
                it is KusResult.Error && it.exception !is UnknownHostException
    }

    // Set only when connected, the lookup failed on host resolution and no articles are shown
    val networkError = searchResult.combine(networkConnected) { result, connected ->
        connected && result is KusResult.Error && result.exception is UnknownHostException && articles.value.isNullOrEmpty()
    }

    /**
     * Recomputed on each connectivity change; the monitor decides whether a reconnect attempt is
     * due.
     */
    private val shouldReconnect =  networkConnected.map { networkMonitor.shouldReconnect(it) }

    val tryReconnect: LiveData<KusEvent<Boolean>> = shouldReconnect.combine(networkError) { shouldReconnect, networkError ->
        KusEvent(shouldReconnect && networkError)
    }

    fun search(term: String) {
        // Set synchronously so observers see loading before the request; postValue below works
        // from any thread.
        searchResult.value = KusResult.Loading
        viewModelScope.launch {
            val locale = Locale.getDefault()
            val result = kbProvider.searchArticles(term, 1, 101, locale)
            searchResult.postValue(result)
        }
    }
}
