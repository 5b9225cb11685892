/*
 * Gives the subcategory view model its category id, providers and network monitor, which a
 * no-argument factory cannot pass. create builds that view model whatever modelClass names and
 * casts it to T.
 */
package com.dranebex.ui.ui.kb.subcategory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.ui.utils.KusNetworkMonitor

class KusKbSubCategoryViewModelFactory(
    private val categoryId: String,
    private val kbProvider: KusKbProvider,
    private val chatProvider: KusChatProvider,
    private val networkMonitor: KusNetworkMonitor
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        @Suppress("UNCHECKED_CAST")
        return KusKbSubCategoryViewModel(
            categoryId,
            kbProvider,
            chatProvider,
            networkMonitor
        ) as T
    }
}
