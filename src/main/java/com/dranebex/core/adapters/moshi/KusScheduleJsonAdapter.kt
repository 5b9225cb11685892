/*
 * Turns a JSON:API style document into a KusSchedule. The whole payload is read into a generic
 * value and decoded as a KusObjectBaseModel envelope. Only when its primary data has type SCHEDULE
 * are the attributes decoded by the delegate schedule adapter, and included entries of type
 * HOLIDAY are attached as holidays. Any other type is logged both locally and remotely and yields
 * null.
 */
package com.dranebex.core.adapters.moshi

import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.checkRequiredValuePresence
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class KusScheduleJsonAdapter {

    @FromJson
    @Throws(KusMissingPropertyException::class)
    fun fromJson(
        jsonReader: JsonReader,
        scheduleAdapter: JsonAdapter<KusSchedule>,
        holidayAdapter: JsonAdapter<KusSchedule.KusHoliday>,
        objectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusSchedule? {
        // readJsonValue consumes the reader completely, so every later decode works from this
        // in-memory value, which is also kept as rawJson.
        val jsonValue = jsonReader.readJsonValue()
        val document = objectBaseModelAdapter.fromJsonValue(jsonValue)
        val data = document?.data
        var schedule: KusSchedule? = null
        if (data?.type == KusModelType.SCHEDULE) {
            // Runs before the attributes are decoded, so a schedule is only built from data that
            // passed this check.
            data.checkRequiredValuePresence(
                KusSchedule.requiredProperties
            )
            schedule = scheduleAdapter.fromJsonValue(data.attributes)
            schedule?.id = data.id
            schedule?.rawJson = jsonValue
            document.included?.let { includedData ->
                val holidays: MutableList<KusSchedule.KusHoliday> = mutableListOf()
                includedData.forEach {
                    if (it.type == KusModelType.HOLIDAY) {
                        val holiday = holidayAdapter.fromJsonValue(it.attributes)
                        holiday?.let { parsedHoliday ->
                            holidays.add(parsedHoliday)
                        }
                    }
                    // Assigned inside the loop, so holidays is set only when included has at least
                    // one entry; an empty list leaves the field as the schedule adapter produced
                    // it.
                    schedule?.holidays = holidays
                }
            }
        } else {
            KusRemoteLog.logError(KusScheduleJsonAdapter::class.toString(), "Expected Document type is: schedules. Returned Document type is: ${data?.type}\"")
            KusLog.kusLogError("Error in conversion of Model object. Expected Document type is: schedules. Returned Document type is: ${data?.type}")
        }
        return schedule
    }
}
