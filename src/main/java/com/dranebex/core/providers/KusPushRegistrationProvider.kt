/*
 * Declares push token registration and implements it by passing both calls straight to
 * KusPubnubApi. Its KusResult comes back unchanged, and nothing is caught or stored here.
 */
package com.dranebex.core.providers

import com.dranebex.core.models.KusResult
import com.dranebex.core.network.services.KusPubnubApi

/**
 * Registers this device's push token for the customer's notifications.
 */
interface KusPushRegistrationProvider {
    suspend fun registerDeviceToken(token: String): KusResult<Boolean>

    /**
     * Takes no token: the pubnub service decides which registration it removes.
     */
    suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean>
}

internal class KusPushRegistrationProviderImpl(private val pubnubService: KusPubnubApi) : KusPushRegistrationProvider {
    override suspend fun registerDeviceToken(token: String): KusResult<Boolean> = pubnubService.registerDeviceToken(token)

    override suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean> =
        pubnubService.deregisterDeviceForPushNotifications()
}
