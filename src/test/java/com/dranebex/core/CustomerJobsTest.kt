/*
 * Checks customer-level jobs through the React Native module and the Dranebex facade. The tests
 * cover login by JWT, describing the customer, failed logins, brand, schedule and assistant
 * overrides, push token registration, push notifications and chat listeners. Module calls settle a
 * Settled promise on other threads, so tests poll its outcome with waitUntil before asserting.
 * Outcomes are compared as "resolved <value>" or "rejected <code>" strings.
 */
package com.dranebex.core

import android.app.NotificationManager
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusActiveAssistant
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.utils.helpers.KusSharedPreferencesImpl
import com.dranebex.testing.AppTest
import com.dranebex.testing.jwt
import com.dranebex.testing.waitUntil
import com.dranebex.ui.Dranebex
import com.dranebex.ui.fcm.KusFcmService
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.messaging.RemoteMessage
import com.tornenor.kyte.dranebex.DranebexSDKModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

class CustomerJobsTest : AppTest() {
    /**
     * Lazy, so the module is built only in tests that use it, from a React context around app.
     */
    private val module by lazy { DranebexSDKModule(ReactApplicationContext(app)) }
    /**
     * A getter, so each use reads the current instance.
     */
    private val dranebex get() = Dranebex.getInstance()

    @Test
    fun loginIdentifiesTheCustomerUntilLogout() {
        val answer = Settled()
        // jwt builds a token from the given claims.
        module.login(jwt(mapOf("email" to "ada@example.com", "externalId" to "ada-1")), answer)
        waitUntil { answer.outcome != null }
        assertEquals(true, dranebex.isLoggedIn(email = "ada@example.com").dataOrNull)
        // The externalId is given in upper case here and still matches, so the externalId lookup
        // ignores case.
        assertEquals(KusResult.Success(true), dranebex.isLoggedIn(externalId = "ADA-1"))
        assertEquals(KusResult.Success(false), dranebex.isLoggedIn(email = "bob@example.com"))
        val customerId = standIn.customers.single { it.externalId == "ada-1" }.id
        // The promise resolves with the id of the customer standIn created for this login.
        assertEquals("resolved $customerId", answer.outcome)
        // After login, the customer is subscribed to one channel named from the org id and the
        // customer id.
        waitUntil { standIn.subscriptions[customerId] == setOf("${standIn.orgId}-$customerId") }

        module.logout()
        // logout clears the tracking token, and with it the logged-in state checked next.
        assertNull(DranebexCore.instance.kusTrackingTokenRepository().getToken())
        assertEquals(KusResult.Success(false), dranebex.isLoggedIn(email = "ada@example.com"))
    }

    @Test
    fun describeSendsEmailAndPhone() {
        val answer = Settled()
        module.describeCurrentCustomer("cy@example.com", "+15550100", answer)
        waitUntil { answer.outcome != null }
        assertEquals("resolved true", answer.outcome)
        assertTrue(standIn.customers.any { it.emails == listOf("cy@example.com") && it.phones == listOf("+15550100") })
    }

    @Test
    fun aFailedLoginRejectsThePromise() {
        val login = Settled()
        // Both calls use a malformed token and must reject with code login_failed. The last assert
        // shows that loginAndDescribe never describes the customer after a failed login.
        module.login("not-a-jwt", login)
        val loginAndDescribe = Settled()
        module.loginAndDescribe("not-a-jwt", JavaOnlyMap.of("email", "eve@example.com", "phone", "+15550111"), loginAndDescribe)
        waitUntil { login.outcome != null && loginAndDescribe.outcome != null }
        assertEquals("rejected login_failed", login.outcome)
        assertEquals("rejected login_failed", loginAndDescribe.outcome)
        assertTrue(standIn.customers.none { "eve@example.com" in it.emails })
    }

    @Test
    fun loginAndDescribeWithoutPhoneFailsBeforeLogin() {
        // Without a phone entry, loginAndDescribe throws NullPointerException synchronously,
        // before any request is made.
        val error = runCatching {
            module.loginAndDescribe(jwt(mapOf("email" to "dee@example.com")), JavaOnlyMap.of("email", "dee@example.com"), Settled())
        }.exceptionOrNull()
        assertTrue(error is NullPointerException)
        // The pause gives any stray request time to reach standIn before the test checks that none
        // did.
        Thread.sleep(300)
        assertTrue(standIn.customers.none { "dee@example.com" in it.emails })
    }

    @Test
    fun overridesChangeSettingsScheduleAndAssistant() = runBlocking {
        standIn.addBrand("brand-2", mapOf("teamName" to "Brand Two"))
        // The override returns the brand's settings, and later getChatSettings calls return the
        // same team name.
        assertEquals("Brand Two", dranebex.overrideBrand("brand-2").dataOrNull?.teamName)
        assertEquals("Brand Two", provider.getChatSettings().dataOrNull?.teamName)

        assertEquals(KusResult.Success(KusChatAvailability.KUS_ONLINE), dranebex.isChatAvailable())
        // A schedule with no hours makes chat report offline once it becomes the override.
        standIn.addSchedule("closed", hours = emptyMap())
        assertEquals("closed", dranebex.overrideBusinessSchedule("closed").dataOrNull?.id)
        assertEquals(KusResult.Success(KusChatAvailability.KUS_OFFLINE), dranebex.isChatAvailable())

        standIn.addAssistant("assistant-1", "Helper", greeting = "Hello, I am a bot")
        val assistant = dranebex.overrideAssistant("assistant-1").dataOrNull!!
        assertEquals("Hello, I am a bot", assistant.messages.single().body)
        // The assistant override is also kept in the global options as a WithId assistant.
        assertEquals("assistant-1", (Dranebex.dranebexOptions?.chatActiveAssistant as? KusActiveAssistant.WithId)?.id)
    }

    @Test
    fun pushTokenIsRegisteredAndDeregistered() {
        // onNewToken registers the token for the current customer and saves it in shared
        // preferences; the wait checks both.
        Robolectric.buildService(KusFcmService::class.java).create().get().onNewToken("device-1")
        val customerId = DranebexCore.instance.kusTrackingTokenRepository().getToken()!!.customerId
        waitUntil {
            standIn.pushRegistrations["device-1"] == setOf("$customerId-customer") &&
                KusSharedPreferencesImpl(app).getCurrentDeviceToken() == "device-1"
        }
        // Deregistering removes the token from standIn's registrations.
        assertEquals(KusResult.Success(true), runBlocking { dranebex.deregisterDeviceForPushNotifications() })
        assertFalse("device-1" in standIn.pushRegistrations)
    }

    @Test
    fun pushMessagePostsANotification() {
        val push = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("source", "dranebex").addData("conversationId", "c1")
            .addData("title", "Sam").addData("body", "Your order shipped").build()
        Robolectric.buildService(KusFcmService::class.java).create().get().onMessageReceived(push)
        // single() also asserts that exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Sam", shadowOf(notification).contentTitle)
        assertEquals("Your order shipped", shadowOf(notification).contentText)
    }

    @Test
    fun listenersGetAgentMessagesUntilRemoved() {
        val kept = CopyOnWriteArrayList<String>()
        val removed = CopyOnWriteArrayList<String>()
        val keptListener = object : KusChatListener {
            override fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage) {
                kept += chatMessage.body.orEmpty()
            }
        }
        val removedListener = object : KusChatListener {
            override fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage) {
                removed += chatMessage.body.orEmpty()
            }
        }
        dranebex.addChatListener(keptListener)
        dranebex.addChatListener(removedListener)
        // Removed before any message arrives, so this listener must never get the reply.
        dranebex.removeChatListener(removedListener)
        val conversation = runBlocking { provider.createConversation("Order", listOf("Where is it?"), null) }.dataOrNull!!.first
        standIn.agentReply(conversation.id, "On its way", standIn.createAgent("Sam"))
        waitUntil { "On its way" in kept }
        assertTrue(removed.none { it == "On its way" })
        // The SDK's own listener tells the customer, who isn't in that chat.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Polled, because the notification is posted on another thread after the reply is
        // received.
        waitUntil { notifications.allNotifications.any { shadowOf(it).contentText == "On its way" } }
    }
}

/** The promise that the JavaScript side awaits: what the module settled it with. */
private class Settled : PromiseImpl(null, null) {
    /**
     * Volatile because resolve and reject run on the module's threads while the test thread polls.
     */
    @Volatile var outcome: String? = null
    override fun resolve(value: Any?) { outcome = "resolved $value" }
    override fun reject(code: String?, message: String?, e: Throwable?) { outcome = "rejected $code" }
}
