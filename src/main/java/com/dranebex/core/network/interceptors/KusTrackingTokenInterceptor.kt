/*
 * Attaches a tracking token header to each request, first fetching a token from the current-token
 * endpoint when the stored one is absent or blank. A fetched token is saved in the repository, so
 * later requests skip the fetch. Every call made through the chain, the fetch included, clears the
 * stored token on a 401 reply, which makes the next request fetch again. If the fetch fails, the
 * original request is sent unchanged, with no token header added.
 */
package com.dranebex.core.network.interceptors

import com.dranebex.core.models.KusTrackingToken
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.utils.log.KusLog
import com.squareup.moshi.Moshi
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class KusTrackingTokenInterceptor(
    private val moshi: Moshi,
    private val baseUrl: String,
    private val trackingTokenRepository: KusTrackingTokenRepository) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalTrackingToken = trackingTokenRepository.getToken()

        // A null repository result and a blank token both take the fetch path.
        return if (originalTrackingToken?.token.isNullOrBlank()) {
            // No usable token yet: fetch one first, then retry the original request with it
            KusLog.kusLogDebug("Fetching TT from interceptor")
            val originalRequest = chain.request()
            // Copies the original request's headers but turns it into a GET to the current-token
            // URL, still carrying the blank or empty token.
            val refreshRequest =
                originalRequest
                    .newBuilder()
                    .get()
                    .url("$baseUrl/c/v1/tracking/tokens/current")
                    .addHeaders(originalTrackingToken?.token ?: "")
                    .build()

            val refreshResponse = chain.proceedDeletingTokenOnError(refreshRequest)
            if (refreshResponse.isSuccessful) {
                val trackingTokenResponse = moshi.adapter(KusTrackingToken::class.java)
                    .fromJson(refreshResponse.body?.string())

                KusLog.kusLogDebug("TT Response $trackingTokenResponse")
                // A null parse result saves nothing, and the retried request then carries an empty
                // token header.
                trackingTokenResponse?.let { trackingTokenRepository.saveTrackingToken(it) }

                val newRequest = originalRequest
                    .newBuilder()
                    .addHeaders(trackingTokenResponse?.token.orEmpty())
                    .build()

                chain.proceedDeletingTokenOnError(newRequest)
            } else {
                // Closes the unused error body before a second proceed on the same chain.
                refreshResponse.close()
                chain.proceedDeletingTokenOnError(chain.request())
            }
        } else {
            val newRequest: Request =
                chain
                    .request()
                    .newBuilder()
                    .addHeaders(originalTrackingToken?.token ?: "")
                    .build()

            chain.proceedDeletingTokenOnError(newRequest)
        }
    }

    private fun Interceptor.Chain.proceedDeletingTokenOnError(request: Request): Response {
        val response = proceed(request)
        // Only a 401 clears the token; other error codes keep it.
        if (response.code == 401) trackingTokenRepository.clear()
        return response
    }

    private fun Request.Builder.addHeaders(trackingToken: String): Request.Builder {
        header("x-dranebex-tracking-token", trackingToken)
        return this
    }
}
