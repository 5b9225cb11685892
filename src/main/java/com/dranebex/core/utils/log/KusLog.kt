package com.dranebex.core.utils.log

import android.util.Log

/**
 * The SDK's log, written to the device log under one tag.
 */
object KusLog {
    private const val TAG = "Dranebex"

    fun kusLogDebug(message: String) {
        Log.d(TAG, message)
    }

    fun kusLogInfo(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
    }

    fun kusLogError(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }

    fun kusLogPubnub(message: String) {
        Log.v("$TAG-PubNub", message)
    }
}
