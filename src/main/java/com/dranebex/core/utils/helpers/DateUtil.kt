package com.dranebex.core.utils.helpers

import java.util.Calendar
import java.util.TimeZone

object DateUtil {

   /**
    * Convert a time from one time zone to another.
    *
    * @param time the time to convert
    * @param fromTimeZone the time zone of the input time
    * @param toTimeZone the time zone to output the time for
    * @return the converted time
    */
   fun getAdjustedTime(time: Long, fromTimeZone: String, toTimeZone: String): Long {
      // Both offsets are taken at the same instant. Example: converting from UTC to a zone at
      // +02:00 adds 7,200,000 ms.
      return time + TimeZone.getTimeZone(toTimeZone).getOffset(time) -
            TimeZone.getTimeZone(fromTimeZone).getOffset(time)
   }

   fun getCalendar(timeZone: TimeZone): Calendar {
      return Calendar.getInstance(timeZone)
   }
}
