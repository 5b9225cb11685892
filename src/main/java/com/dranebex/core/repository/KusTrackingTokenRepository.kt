package com.dranebex.core.repository

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusTrackingToken
import kotlinx.coroutines.flow.Flow

/**
 * Tokens and customer ids are nullable throughout, including after fetchAndSaveTrackingToken, so
 * callers must handle null. Only fetchAndSaveTrackingToken and getCustomerId suspend. getToken,
 * the setters, updateTokenWithCustomer and clear are plain calls and can be made outside a
 * coroutine.
 */
internal interface KusTrackingTokenRepository {

    /**
     * Get token reactively
     *
     * @return A [Flow] that emits the current tracking token
     */
    fun observeTrackingToken(): Flow<KusTrackingToken?>

    /**
     * Fetch the existing tracking token
     *
     * @return The current [KusTrackingToken], or null if not available
     */
    fun getToken(): KusTrackingToken?

    /**
     * Save custom token
     *
     * @param trackingToken The [KusTrackingToken] to store
     */
    fun saveTrackingToken(trackingToken: KusTrackingToken?)

    /**
     * Fetch a new token from the server and save it.
     *
     * @return The new [KusTrackingToken]
     */
    suspend fun fetchAndSaveTrackingToken(): KusTrackingToken?

    /**
     * Gets a unique identifier for the customer.
     *
     * @return the unique identifier for the customer
     * @see KusIdentifiedCustomer
     */
    suspend fun getCustomerId(): String?

    /**
     * Sets a unique identifier for the customer. This should only be called when the customer can be
     * uniquely identified.
     *
     * @param customerId
     * @see KusIdentifiedCustomer
     */
    fun setCustomerId(customerId: String?)

    /**
     * Merges the given user data into the token.
     *
     * @param customer KusIdentifiedCustomer
     */
    fun updateTokenWithCustomer(customer: KusIdentifiedCustomer?)

    /**
     * Clears all locally stored data.
     */
    fun clear()
}
