/*
 * Declares one Retrofit call that sends the current tracking token in a header and gets a
 * KusTrackingToken back.
 */
package com.dranebex.core.network.api

import com.dranebex.core.models.KusTrackingToken
import retrofit2.http.GET
import retrofit2.http.Header

internal interface KusPublicTTApi {
    @GET("/c/v1/tracking/tokens/current")
    suspend fun refreshTrackingToken(
        @Header("x-dranebex-tracking-token") trackingToken: String
    ): KusTrackingToken
}
