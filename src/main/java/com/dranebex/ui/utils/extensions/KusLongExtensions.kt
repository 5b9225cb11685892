/*
 * Formats an epoch-millisecond timestamp as a relative date-time string, treating 0 as the current
 * time.
 */
package com.dranebex.ui.utils.extensions

import android.content.Context
import android.text.format.DateUtils
import java.util.Calendar

fun Long.asMessageTimestampText(context: Context): CharSequence {
    val now = this == 0L
    val timestamp = if (now) Calendar.getInstance().timeInMillis else this
    // Times are resolved to whole days, and anything older than a week shows as a date.
    return DateUtils.getRelativeDateTimeString(
        context,
        timestamp,
        DateUtils.DAY_IN_MILLIS,
        DateUtils.WEEK_IN_MILLIS,
        0
    )
}
