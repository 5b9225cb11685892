/*
 * Holds the current tracking token in a MutableStateFlow, seeded from the shared preferences when
 * the class is built. Every save writes memory first and then the token string and verified flag
 * to the preferences. A token rebuilt from the preferences has only those two values, so
 * getCustomerId asks the server for a fresh token the first time it is called.
 */
package com.dranebex.core.repository

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusTrackingToken
import com.dranebex.core.network.api.KusPublicTTApi
import com.dranebex.core.utils.helpers.KusSharedPreferences
import com.dranebex.core.utils.log.KusLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Keeps the tracking token in memory and its string and verified flag in the shared preferences.
 * A token restored from the preferences has no customer id until the server is asked for it.
 */
internal class KusTrackingTokenRepositoryImpl(
    private val sharedPreferences: KusSharedPreferences,
    private val ttService: () -> KusPublicTTApi
) : KusTrackingTokenRepository {

    /**
     * A missing verified flag counts as false, and isSharedPref marks a token that was restored
     * rather than received.
     */
    private val trackingToken = MutableStateFlow(
        sharedPreferences.getTrackingToken()?.let {
            KusTrackingToken(token = it, verified = sharedPreferences.getTokenVerified() ?: false, isSharedPref = true)
        }
    )

    override fun observeTrackingToken(): Flow<KusTrackingToken?> = trackingToken

    override fun getToken(): KusTrackingToken? = trackingToken.value

    /**
     * A null token clears the flow and passes null to both preference setters.
     */
    override fun saveTrackingToken(trackingToken: KusTrackingToken?) {
        this.trackingToken.value = trackingToken
        sharedPreferences.setTrackingToken(trackingToken?.token)
        sharedPreferences.setTokenVerified(trackingToken?.verified)
    }

    /**
     * ttService is called on each fetch, so the API object is obtained only when needed. On
     * failure the error is logged, null is returned and the stored token stays as it was.
     */
    override suspend fun fetchAndSaveTrackingToken(): KusTrackingToken? = try {
        ttService().refreshTrackingToken(getToken()?.token.orEmpty()).also { saveTrackingToken(it) }
    } catch (e: Exception) {
        KusLog.kusLogError("Error while fetching the tracking token", e)
        null
    }

    /**
     * Needs the network only when the held token has no customer id, as with a restored token.
     */
    override suspend fun getCustomerId(): String? =
        getToken()?.customerId ?: fetchAndSaveTrackingToken()?.customerId

    /**
     * Changes only the in-memory copy and does nothing when no token is held.
     */
    override fun setCustomerId(customerId: String?) {
        trackingToken.value = trackingToken.value?.copy(customerId = customerId)
    }

    /**
     * A customer without a token is ignored. Otherwise a whole new token is saved in place of the
     * old one.
     */
    override fun updateTokenWithCustomer(customer: KusIdentifiedCustomer?) {
        val token = customer?.token ?: return
        saveTrackingToken(
            KusTrackingToken(
                id = customer.id,
                customerId = customer.customerId,
                trackingId = customer.trackingId,
                token = token,
                verified = customer.verified,
                email = customer.email,
                externalId = customer.externalId
            )
        )
    }

    override fun clear() {
        trackingToken.value = null
        sharedPreferences.reset()
    }
}
