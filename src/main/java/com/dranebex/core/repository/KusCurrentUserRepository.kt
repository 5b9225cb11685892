/*
 * Declares a single suspend lookup of the current customer that returns a KusResult.
 */
package com.dranebex.core.repository

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusCurrentCustomer

internal interface KusCurrentUserRepository {
    suspend fun getCurrentCustomer(): KusResult<KusCurrentCustomer>
}
