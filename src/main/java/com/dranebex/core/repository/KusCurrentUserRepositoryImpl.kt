/*
 * Loads the current customer from the client chat API on the injected IO dispatcher. The response
 * is wrapped in KusResult.Success, or any exception is logged and returned as KusResult.Error.
 * Nothing is stored, so each call makes a new request.
 */
package com.dranebex.core.repository

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.utils.log.KusLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class KusCurrentUserRepositoryImpl(
    private val service: KusClientChatApi,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KusCurrentUserRepository {

    override suspend fun getCurrentCustomer(): KusResult<KusCurrentCustomer> =
        withContext(ioDispatcher) {

            // Every Exception ends up in the returned Error, so callers have to check the result
            // instead of catching exceptions.
            try {
                val response = service.getCurrentCustomer()
                return@withContext KusResult.Success(response)
            } catch (e: Exception) {
                KusLog.kusLogError("Exception while fetching Current User", e)
                return@withContext KusResult.Error(e)
            }

        }
}
