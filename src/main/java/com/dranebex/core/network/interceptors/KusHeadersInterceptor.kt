/*
 * OkHttp interceptor that stamps each outgoing request with fixed client headers, a language
 * header and a user-agent value before passing it down the chain. Each header call replaces any
 * existing value with the same name.
 */
package com.dranebex.core.network.interceptors

import android.os.Build
import com.dranebex.core.utils.extensions.formattedLanguage
import com.dranebex.core.utils.log.KusLog
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class KusHeadersInterceptor(
    val locale: Locale?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header("X-Dranebex", "dranebex")
        // Uses formattedLanguage of the given locale when one is set, and otherwise the device
        // default language code, such as "en".
        builder.header("Accept-Language", locale?.formattedLanguage() ?: Locale.getDefault().language)
        builder.header("x-dranebex-client", "customer-android")
        builder.header("x-dranebex-version", "release-v2.10.2")
        builder.header("Content-Type", "application/json")

        addUserAgentHeader(builder)

        return chain.proceed(builder.build())
    }

    fun getUserAgentHeaderValue(): String {
        // For example, model X on release 13 gives "com.dranebex.core/2.10.2 (X; android 13;)".
        return "com.dranebex.core/2.10.2 " +
                "(${Build.MODEL}; android ${Build.VERSION.RELEASE};)"
    }

    /**
     * If building the value throws, the error is logged and the request goes out without this
     * header rather than failing.
     */
    private fun addUserAgentHeader(builder: Request.Builder): Request.Builder =
        try {
            builder.header("User_Agent", getUserAgentHeaderValue())
        } catch (ex: Exception) {
            KusLog.kusLogInfo("Error while adding UserAgentHeader", ex)
            builder
        }
}
