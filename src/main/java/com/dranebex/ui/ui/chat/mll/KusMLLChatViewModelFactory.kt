/*
 * Builds a KusMLLChatViewModel seeded with the given root node; create returns that model whatever
 * class is requested.
 */
package com.dranebex.ui.ui.chat.mll

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dranebex.core.models.chat.KusMLLChild

class KusMLLChatViewModelFactory(private val mllChild: KusMLLChild) :
        ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return KusMLLChatViewModel(mllChild) as T
    }

}
