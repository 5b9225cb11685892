/*
 * Maps the configured host domain to a knowledge-base host label, starts chat services, and checks
 * an API key before turning it into organization info. Key checks run in order and stop at the
 * first failure with an AssertionError: blank key, too few dot segments, missing orgName, then
 * roles.
 */
package com.dranebex.core

import com.dranebex.core.utils.extensions.jsonFromBase64EncodedJsonString
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal object DranebexCoreManager {
    /**
     * "helpapp" is tested first, so a domain containing both markers maps to "helpapp"; any other
     * domain maps to "dranebex".
     */
    internal fun kbHostDomain(): String {
        // A domain with "helpsimply" but not "helpapp" gives "helpsimply"; for example
        // "acme.helpsimply.com" gives "helpsimply".
        val domain = DranebexCore.hostDomain()
        return when {
            !domain.contains("helpapp") -> when {
                domain.contains("helpsimply") -> "helpsimply"
                else -> "dranebex"
            }
            else -> "helpapp"
        }
    }

    suspend fun setup(): Unit = coroutineScope {
        val context = DranebexCore.instance.context
        // The chat provider is initialised before the delivery job starts, and coroutineScope
        // makes setup wait for that job to finish.
        KusServiceLocator.getChatProvider(context).init()
        launch {
            KusServiceLocator.provideChatMessageRepository(context).markNewAgentMessagesDelivered()
        }
    }

    fun verifyApiKeyAndGetOrgInfo(apiKey: String): DranebexAPIInfo {
        // Failures throw AssertionError, which is an Error and not an Exception, so
        // catch(Exception) handlers won't catch it.
        if (apiKey.trim().isBlank()) {
            throw AssertionError("Dranebex requires a valid API key")
        } else {
            val apiKeyComponent = apiKey.split(".")
            // At least three dot-separated segments are needed; "a.b.c" passes and "a.b" fails.
            if (apiKeyComponent.size <= 2) {
                throw AssertionError("Dranebex API key has unexpected format")
            } else {
                // The middle segment of the key is base64-encoded JSON carrying the org claims
                val apiKeyBody = apiKeyComponent[1].jsonFromBase64EncodedJsonString()
                val orgId = apiKeyBody.optString("org", null)
                val orgName = apiKeyBody.optString("orgName", null)
                when {
                    orgName.isNullOrBlank() -> throw AssertionError("Dranebex API key missing expected field: orgName")
                    else -> {
                        // With org.json, getJSONArray throws if "roles" is missing or is not an
                        // array.
                        val roles = apiKeyBody.getJSONArray("roles")
                        when {
                            // Exactly one role, equal to "org.tracking", is accepted;
                            // ["org.tracking", "x"] is rejected.
                            roles.length() != 1 || roles.get(0) != "org.tracking" -> throw AssertionError(
                                "Dranebex API key contains invalid roles. Use API key with only `org.tracking` role")
                            else -> return DranebexAPIInfo(orgId!!, orgName!!)
                        }
                    }
                }
            }
        }
    }
}
