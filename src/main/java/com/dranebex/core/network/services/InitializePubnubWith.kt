/*
 * Authorizes with the backend, builds PubNub clients for conversations, metadata and push
 * notifications, subscribes them, and schedules periodic re-authorization; the outcome is stored
 * in isInitialised and returned.
 */
package com.dranebex.core.network.services

import com.dranebex.core.KusServiceLocator
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.network.api.KusPubNubAuthBody
import com.dranebex.core.utils.log.KusLog
import com.pubnub.api.PubNub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun KusPubnubService.initializePubnubWith(chatSetting: KusChatSetting): Boolean {
    try {
        // Org keysets are requested only when the setting lists at least one; a null setting
        // counts as false.
        val body = KusPubNubAuthBody(
            authOrgKeysets = chatSetting.orgPubNubKeysets?.isNotEmpty() ?: false,
            authVerified = chatSetting.outboundChatEnabled ?: false
        )
        val authResponse = service.postPubnubAuth(body)

        if (authResponse == null) {
            isInitialised = false
            KusLog.kusLogDebug("No chat history -- Pubnub is not initialised")
            return isInitialised
        }

        // Re-authorize a fixed margin before the ttl runs out
        pubnubInitializationJob = CoroutineScope(ioDispatcher).launch {
            reinitializeOnCycle(
                this@initializePubnubWith,
                authResponse.ttl - 450000.0
            )
        }

        val configuration = createPNConfiguration(chatSetting.sharedPubNubKeySet)

        // Both clients share one configuration and the shared keyset token, each with its own
        // listener from the service locator.
        this._pubnubConvo = PubNub.create(configuration).also {
            it.setToken(authResponse.sharedKeyset.token)
            it.addListener(KusServiceLocator.providePubNubListener(context))
        }

        this._pubnubMeta = PubNub.create(configuration).also {
            it.setToken(authResponse.sharedKeyset.token)
            it.addListener(KusServiceLocator.providePubNubListener(context))
        }

        // Only the first org keyset is used; with none, this call leaves the push client
        // unassigned.
        authResponse.orgKeysets.firstOrNull()?.let {
            this._pushNotificationPubnub =
                PubNub.create(
                    createPNConfiguration(
                        KusChatSetting.PubNubKeySet(
                            it.publishKey!!,
                            it.subscribeKey!!
                        )
                    )
                ).also { pubnub ->
                    pubnub.setToken(it.token)
                }
        }

        // Initialization counts as successful only if subscribing succeeds.
        isInitialised = subscribePubnub(chatSetting)

        KusLog.kusLogDebug("Pubnub ${if (isInitialised) "is" else "is not"} initialised")
    } catch (e: Exception) {
        // Any failure above ends here and reports false.
        isInitialised = false
        KusLog.kusLogError("Pubnub is not initialised -- ${e.localizedMessage}")
    }
    return isInitialised
}
