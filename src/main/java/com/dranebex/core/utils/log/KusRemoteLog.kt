/*
 * Keeps the organisation name given to initSentry and prefixes every remote error line with it.
 */
package com.dranebex.core.utils.log

import android.util.Log

/**
 * Errors meant for the remote error service. No such service is reached from here: the errors are
 * written to the device log, under the org once initSentry has named it.
 */
object KusRemoteLog {
    /**
     * Volatile, so a name set on one thread is seen by threads that log.
     */
    @Volatile
    private var orgName: String? = null

    fun initSentry(dsn: String, orgName: String?) {
        this.orgName = orgName
        Log.i("Dranebex-Remote", "Remote error log for $orgName at $dsn")
    }

    fun logError(tag: String, message: String, throwable: Throwable? = null) {
        // Before initSentry the prefix is an empty pair of brackets.
        Log.e("Dranebex-Remote", "[${orgName.orEmpty()}] $tag: $message", throwable)
    }
}
