/*
 * Builds the OkHttpClient at construction, then lazily creates a Moshi-backed Retrofit and the
 * KusPublicTTApi service on first access to ttService.
 */
package com.dranebex.core.network.services

import com.dranebex.core.network.api.KusPublicTTApi
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.create

internal class KusTTNetworkManager(
    httpClientBuilder: OkHttpClient.Builder,
    moshi: Moshi,
    baseUrl: String,
) {

    private val httpClient: OkHttpClient = httpClientBuilder.build()

    /**
     * An invalid baseUrl, or one without a trailing slash, throws here on first ttService access.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(httpClient)
            .baseUrl(baseUrl)
            .build()
    }

    val ttService: KusPublicTTApi by lazy {
        retrofit.create()
    }
}
