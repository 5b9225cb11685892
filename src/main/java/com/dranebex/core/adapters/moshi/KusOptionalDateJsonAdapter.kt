/*
 * Performs the same ISO-8601 to epoch-millisecond conversion for KusOptionalDate values; on write,
 * a null Long is formatted as the epoch instant 0 rather than written as JSON null.
 */
package com.dranebex.core.adapters.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.google.gson.internal.bind.util.ISO8601Utils
import java.text.ParsePosition
import java.util.Date

internal class KusOptionalDateJsonAdapter {
    @FromJson
    @KusOptionalDate
    fun fromJson(dateString: String): Long? {
        return ISO8601Utils.parse(dateString, ParsePosition(0)).time
    }

    @ToJson
    fun toJson(@KusOptionalDate date: Long?): String {
        return ISO8601Utils.format(Date(date ?: 0L))
    }
}
