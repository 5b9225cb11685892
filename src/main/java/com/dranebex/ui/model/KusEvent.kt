/*
 * Wraps a LiveData value so that re-delivery does not act on it twice.
 */
package com.dranebex.ui.model

import androidx.lifecycle.Observer

/**
 * A value that is handled once, however often it is observed.
 */
class KusEvent<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /**
     * The first call returns content and marks it handled. Later calls return null, and so does
     * any call whose content is null.
     */
    fun getContentIfNotHandled(): T? = if (hasBeenHandled) null else content.also { hasBeenHandled = true }
}

class KusEventObserver<T>(private val onEvent: (T) -> Unit) : Observer<KusEvent<T>> {
    override fun onChanged(event: KusEvent<T>?) {
        event?.getContentIfNotHandled()?.let(onEvent)
    }
}
