/*
 * Signs the customer in, describes them to the server and serves users by id. Users are cached in
 * memory once fetched. Every network call runs on ioDispatcher and turns exceptions into a logged
 * KusResult.Error. A successful login passes the customer to the tracking token repository.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusIdentityPostBody
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.utils.log.KusLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Users are cached by id: every message and responder names its sender.
 */
internal class KusUserRepositoryImpl(
    private val service: KusClientChatApi,
    private val trackingTokenRepository: KusTrackingTokenRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KusUserRepository {

    /**
     * Entries never expire; they leave only through clear.
     */
    private val users = ConcurrentHashMap<String, KusUser>()

    override suspend fun login(token: String): KusResult<KusIdentifiedCustomer> = withContext(ioDispatcher) {
        try {
            // Exchanges the app's external token for an identified customer. The tracking token
            // repository then saves the customer's token, and ignores the customer when that token
            // is missing.
            val customer = service.identity(KusIdentityPostBody(externalToken = token))
            trackingTokenRepository.updateTokenWithCustomer(customer)
            KusResult.Success(customer)
        } catch (e: Exception) {
            KusLog.kusLogError("Error while logging in", e)
            KusResult.Error(e)
        }
    }

    override suspend fun getUser(id: String): KusResult<KusUser> = withContext(ioDispatcher) {
        try {
            // A cached user is returned without a request. A missing one is fetched and stored,
            // and a failed fetch stores nothing.
            KusResult.Success(users[id] ?: service.getUser(id).also { users[id] = it })
        } catch (e: Exception) {
            KusLog.kusLogError("Error while fetching user $id", e)
            KusResult.Error(e)
        }
    }

    /**
     * Assistants are looked up in the same cache and endpoint as any other user.
     */
    override suspend fun getAssistantUser(id: String): KusResult<KusUser> = getUser(id)

    override suspend fun describeCustomer(attributes: KusCustomerDescribeAttributes): KusResult<Boolean> =
        withContext(ioDispatcher) {
            try {
                // The server's reply is not read; any call that does not throw yields
                // Success(true).
                service.describeCustomer(attributes)
                KusResult.Success(true)
            } catch (e: Exception) {
                KusLog.kusLogError("Error while describing the customer", e)
                KusResult.Error(e)
            }
        }

    override fun clear() {
        users.clear()
    }
}
