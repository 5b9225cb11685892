/*
 * Converts between ISO-8601 date strings and epoch-millisecond Longs for values marked with the
 * KusDate qualifier, parsing with ISO8601Utils on read and formatting a Date on write.
 */
package com.dranebex.core.adapters.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.google.gson.internal.bind.util.ISO8601Utils
import java.text.ParsePosition
import java.util.Date

internal class KusDateJsonAdapter {
    @FromJson
    @KusDate
    fun fromJson(dateString: String): Long {
        return ISO8601Utils.parse(dateString, ParsePosition(0)).time
    }

    @ToJson
    fun toJson(@KusDate date: Long): String {
        return ISO8601Utils.format(Date(date))
    }
}
