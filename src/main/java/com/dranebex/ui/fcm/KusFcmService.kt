package com.dranebex.ui.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.Dranebex
import com.dranebex.ui.utils.helpers.KusNotificationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class KusFcmService(
    private val job: Job = SupervisorJob(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + job)
) : FirebaseMessagingService() {

    /**
     * Registers the device token with Dranebex; failures are only logged.
     * @param token String: New Token
     * @return void
     **/
    private fun registerDeviceToken(
        token: String
    ) {
        KusLog.kusLogDebug("Registering Device Token from FCM Service $token")
        // Registration runs in the background, so onNewToken returns without waiting for it; the
        // SupervisorJob keeps one failed launch from cancelling later ones.
        scope.launch {
            try {
                Dranebex.getInstance().registerDeviceToken(token)
            } catch (e: Exception) {
                // The error is swallowed and the token is not retried here, so a failed
                // registration stays failed until Firebase issues another token.
                KusLog.kusLogDebug("Error while registerDeviceToken from KusFcmService with token : $token")
            }
        }
    }

    /**
     * This method functions when the device receives a push notification.
     * @param remoteMessage RemoteMessage: Payload of the push notification
     * @return void
     **/
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        KusLog.kusLogDebug("Push notification received : $remoteMessage")
        // The result is used only for logging; nothing else happens here for pushes from other
        // senders.
        val isDranebexNotification =
            KusNotificationService.onMessageReceived(remoteMessage, this)
        KusLog.kusLogDebug("isDranebexPush : $isDranebexNotification")
    }

    /**
     * This method functions when Firebase updates the devices registration token
     * @param token String: New Token
     * @return void
     **/
    override fun onNewToken(token: String) {
        KusLog.kusLogDebug("New FCM Token received in FCM Service $token ")
        registerDeviceToken(token)
    }
}
