/*
 * Loops until the scope is cancelled, waiting the cycle time and then re-running initAndSubscribe.
 */
package com.dranebex.core.network.services

import com.dranebex.core.utils.log.KusLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.reinitializeOnCycle(
    service: KusPubnubService,
    reAuthCycleTime: Double
) {
    while (isActive) {
        // toLong drops any fraction of reAuthCycleTime.
        delay(reAuthCycleTime.toLong())

        KusLog.kusLogDebug("Reinitializing PubNub")
        service.initAndSubscribe()
    }
}
