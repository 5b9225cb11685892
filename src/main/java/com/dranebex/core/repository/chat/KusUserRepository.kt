/*
 * Declares suspending user operations that return KusResult, plus a plain clear().
 * transformConversation uses getUser to turn responder ids into users.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusUser

interface KusUserRepository {
    suspend fun login(token: String): KusResult<KusIdentifiedCustomer>

    suspend fun getUser(id: String): KusResult<KusUser>

    suspend fun getAssistantUser(id: String): KusResult<KusUser>

    suspend fun describeCustomer(attributes: KusCustomerDescribeAttributes): KusResult<Boolean>

    fun clear()
}
