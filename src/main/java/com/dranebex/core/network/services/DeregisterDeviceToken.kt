/*
 * Removes every FCM push registration for a device token through the push-notification PubNub
 * client, and reports success or the caught exception as a KusResult.
 */
package com.dranebex.core.network.services

import com.dranebex.core.models.KusResult
import com.dranebex.core.utils.log.KusLog
import com.pubnub.api.enums.PNPushType

internal suspend fun KusPubnubService.deregisterDeviceToken(deviceToken: String): KusResult<Boolean> {
    return try {
        await(
            _pushNotificationPubnub
                .removeAllPushNotificationsFromDeviceWithPushToken(
                    PNPushType.FCM,
                    deviceToken
                )
        )

        // Reached only if await returns without throwing.
        KusResult.Success<Boolean>(true)
    } catch (e: Exception){
        KusLog.kusLogError("Error while de registering device token on pubnub", e)
        KusResult.Error(e)
    }
}
