/*
 * Posts system notifications for chat messages, push messages and satisfaction requests, all
 * through notify, and each one opens KusMainActivity on its conversation. On Android O and later
 * the channel must be created first, or notifications posted to it are not shown. The conversation
 * id sets both the notification id and the PendingIntent request code. A newer notice for the same
 * conversation therefore replaces the older one, while different conversations keep separate ones.
 */
package com.dranebex.ui.utils.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusUser
import com.dranebex.ui.R
import com.dranebex.ui.activities.KusMainActivity
import com.google.firebase.messaging.RemoteMessage

private const val CHANNEL_ID = "dranebex_chat"

/**
 * The channel the SDK's notifications go to.
 */
internal fun Context.createDranebexNotificationChannel() {
    // Channels exist only from API 26; older versions ignore the channel id given to the builder.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    // Creating a channel whose id already exists does not add a second one; the existing channel's
    // name is updated.
    getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel(CHANNEL_ID, getString(R.string.kus_notification_channel), NotificationManager.IMPORTANCE_HIGH)
    )
}

/**
 * Notifications of new chat messages and satisfaction requests; tapping one opens its
 * conversation.
 */
internal object KusNotificationService {

    /**
     * A push of the SDK's server carries "source": "dranebex" with the conversation, a title and a
     * body in its data. Returns whether the push was one.
     */
    fun onMessageReceived(remoteMessage: RemoteMessage, context: Context): Boolean {
        val data = remoteMessage.data
        // Pushes without the SDK's source marker return false, so the caller can hand them to
        // other handling.
        if (data["source"] != "dranebex") return false
        notify(context, data["conversationId"], data["title"], data["body"])
        return true
    }

    fun showInAppNotification(chatMessage: KusChatMessage, context: Context) =
        notify(context, chatMessage.conversationId, chatMessage.sentByUser?.displayName, chatMessage.body)

    fun showSatisfactionNotification(conversationId: String, user: KusUser?, satisfaction: KusSatisfaction, context: Context) =
        notify(context, conversationId, user?.displayName, satisfaction.form?.introduction)

    private fun notify(context: Context, conversationId: String?, title: String?, text: String?) {
        // Kotlin's hashCode of null is 0, so every notice without a conversation id shares the
        // slot 0 and replaces the last such notice.
        val notificationId = conversationId.hashCode()
        val intent = Intent(context, KusMainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("openConversationWithId", conversationId)
            putExtra("pushNotificationId", notificationId)
            // The cast selects the Parcelable overload of putExtra; the extra is present and holds
            // null.
            putExtra("openNewConversationWithDefaultMessage", null as Parcelable?)
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_kus_notification)
            .setContentTitle(title ?: context.getString(R.string.kus_notification_title))
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .build()
        context.getSystemService(NotificationManager::class.java).notify(notificationId, notification)
    }
}
