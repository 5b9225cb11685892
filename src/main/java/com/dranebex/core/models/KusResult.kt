/*
 * Outcome type of SDK calls, with dataOrNull as a shortcut for the value.
 */
package com.dranebex.core.models

/**
 * The outcome of an SDK call: a value, an error, or still loading.
 */
sealed class KusResult<out T> {
    data class Success<out T>(val data: T) : KusResult<T>()
    data class Error(val exception: Exception) : KusResult<Nothing>()
    object Loading : KusResult<Nothing>()

    /**
     * Null for Error and Loading, and also for a Success whose data is null.
     */
    val dataOrNull: T?
        get() = (this as? Success)?.data
}
