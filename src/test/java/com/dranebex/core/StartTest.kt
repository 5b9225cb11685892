/*
 * Checks what app start leaves behind and which API keys are refused. The first test maps the
 * stored tracking token back to its StandIn customer. It expects that customer's subscriptions to
 * be exactly the group orgId-customerId, and compares teamName from getChatSettings with the
 * StandIn's settings. The second test feeds three malformed keys and expects each one to fail with
 * its own reason.
 */
package com.dranebex.core

import android.util.Base64
import com.dranebex.core.models.KusResult
import com.dranebex.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun appStartSetsUpChatForTheCustomer() {
        val core = DranebexCore.instance
        val token = core.kusTrackingTokenRepository().getToken()!!
        val customerId = standIn.trackingTokens.single { it.token == token.token }.customerId
        assertEquals(setOf("${standIn.orgId}-$customerId"), standIn.subscriptions[customerId])
        val settings = runBlocking { core.kusChatProvider().getChatSettings() }
        assertEquals(standIn.chatSettings().get("teamName").asString, (settings as KusResult.Success).data.teamName)
    }

    @Test
    fun apiKeysOfAnotherShapeAreRefused() {
        fun key(payload: String) =
            "h." + Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".s"
        val refusals = listOf(
            "header.payload" to "unexpected format",
            key("""{"org":"o1","roles":["org.tracking"]}""") to "missing expected field: orgName",
            key("""{"org":"o1","orgName":"x","roles":["org.user"]}""") to "invalid roles",
        ).map { (apiKey, reason) ->
            val error = runCatching { DranebexCoreManager.verifyApiKeyAndGetOrgInfo(apiKey) }.exceptionOrNull()
            // A key that is accepted gives a null error and so false, and so does any exception
            // other than AssertionError.
            error is AssertionError && error.message!!.contains(reason)
        }
        assertTrue(refusals.all { it })
    }
}
