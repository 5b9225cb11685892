/*
 * Decides whether the business is open at a given instant. Enabled holidays are checked first. The
 * instant is then turned into a weekday key and a minute of the day in the schedule's zone, and
 * tested against that day's open ranges.
 */
package com.dranebex.core.models

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.JsonClass
import java.util.Calendar
import java.util.TimeZone

/**
 * A business schedule: per day of the week ("0" = Sunday … "6"), the open ranges as
 * [start, end) minutes of the day in the schedule's time zone, and the holidays it is closed on.
 */
@JsonClass(generateAdapter = true)
data class KusSchedule(
    var id: String = "",
    var rawJson: Any? = null,
    val name: String? = null,
    val timezone: String? = null,
    val hours: Map<String, List<List<Int>>>,
    var holidays: List<KusHoliday>? = null
) {
    /**
     * A holiday closes the schedule only while enabled. Both of its dates are included in the
     * closed span.
     */
    @JsonClass(generateAdapter = true)
    data class KusHoliday(
        val name: String,
        @KusDate val startDate: Long = 0L,
        @KusDate val endDate: Long = 0L,
        val enabled: Boolean
    )

    fun isOpen(timeMillis: Long): Boolean {
        /**
         * An enabled holiday that covers the instant closes the schedule, whatever the weekly
         * hours say.
         */
        if (holidays.orEmpty().any { it.enabled && timeMillis in it.startDate..it.endDate }) return false
        /**
         * A missing zone means UTC, and an id TimeZone cannot read gives GMT.
         */
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone ?: "UTC"))
        calendar.timeInMillis = timeMillis
        /**
         * DAY_OF_WEEK starts at 1, so a Wednesday (4) gives 4 - 1 = 3, key "3".
         */
        val day = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY).toString()
        /**
         * For example, 14:30 gives 14 * 60 + 30 = 870.
         */
        val minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        /**
         * A day with no key is closed all day. A range is skipped unless it has exactly two
         * entries.
         */
        return hours[day].orEmpty().any { it.size == 2 && minute >= it[0] && minute < it[1] }
    }

    companion object {
        val requiredProperties: List<String> = listOf("hours")
    }
}
