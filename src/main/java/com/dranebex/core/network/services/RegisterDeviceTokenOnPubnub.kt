/*
 * Registers the device's push token on the customer's push channel so that at most one token stays
 * registered. A different stored token is deregistered first, and the new one is stored only after
 * PubNub accepts it.
 */
package com.dranebex.core.network.services

import com.dranebex.core.models.KusResult
import com.dranebex.core.utils.log.KusLog
import com.pubnub.api.enums.PNPushType

internal suspend fun KusPubnubService.registerDeviceTokenOnPubnub(deviceToken: String): KusResult<Boolean> = try {
        // A previously registered, different token is deregistered first
        sharedPreferences.getCurrentDeviceToken()?.takeIf { it != deviceToken }?.let {
            // The result is ignored, so a failed deregistration does not stop the new
            // registration. The same token skips this step.
            deregisterDeviceForPushNotifications()
        }
        KusLog.kusLogDebug("Adding Push Notification on ${pushChannelName()} in Pubnub")
        // The token goes on the FCM push type for the single channel named after the customer, for
        // example c9-customer.
        await(
            _pushNotificationPubnub.addPushNotificationsOnChannels(
                pushType = PNPushType.FCM,
                channels = listOf(pushChannelName()),
                deviceId = deviceToken
            )
        )
        // The token is saved only after Pubnub accepts it, so a failure leaves the old token
        // stored and a retry deregisters it again.
        sharedPreferences.setCurrentDeviceToken(deviceToken)
        KusResult.Success(true)
    } catch (e: Exception) {
        // Every exception becomes KusResult.Error instead of propagating.
        KusLog.kusLogError("Error while registering device token on pubnub", e)
        KusResult.Error(e)
    }
