/*
 * Suspending wrapper that runs initAndSubscribe on the PubNub service.
 */
package com.dranebex.core.network.services

internal suspend fun KusPubnubService.awaitInitAndSubscribe() {
    initAndSubscribe()
}
