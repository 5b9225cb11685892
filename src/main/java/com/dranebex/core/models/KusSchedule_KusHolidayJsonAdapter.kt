/*
 * Converts KusHoliday objects to and from JSON objects with the keys name, startDate, endDate and
 * enabled, using one Moshi adapter per value type that is looked up once when this adapter is
 * built. Both dates go through a Long adapter qualified with KusDate, so their JSON form is
 * whatever adapter Moshi has registered for that qualifier. While reading, a bit mask records
 * which dates were present, and it decides which constructor builds the result. Writing always
 * emits all four keys in a fixed order.
 */
package com.dranebex.core.models

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

class KusSchedule_KusHolidayJsonAdapter(moshi: Moshi) : JsonAdapter<KusSchedule.KusHoliday>() {

    /**
     * Index order here is what selectName returns below: 0 is name, 1 is startDate, 2 is endDate
     * and 3 is enabled.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "startDate", "endDate", "enabled")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "name"
    )

    /**
     * Shared by both date fields; the KusDate qualifier decides which Long adapter Moshi returns.
     */
    private val longAtKusDateAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!, setOf(
            KusDate()
        ), "startDate"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType!!,
        emptySet(), "enabled"
    )

    @Volatile
    private var constructorRef: Constructor<KusSchedule.KusHoliday>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("KusSchedule.KusHoliday").append(')')
    }

    override fun fromJson(reader: JsonReader): KusSchedule.KusHoliday {
        reader.beginObject()
        // Starts with all bits set; bit 1 is cleared when startDate is read and bit 2 when endDate
        // is read, so a set bit marks a date that takes its default.
        var mask0 = -1
        var name: String? = null
        var startDate: Long = 0L
        var endDate: Long = 0L
        var enabled: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are dropped along with their values, so unknown fields
                    // do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws here; a key that is absent altogether is only
                // caught after the loop.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> {
                    startDate = longAtKusDateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startDate", "startDate", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    endDate = longAtKusDateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("endDate", "endDate", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> enabled = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("enabled", "enabled", reader)
            }
        }
        reader.endObject()
        // -1 with bits 1 and 2 cleared equals -7, meaning both dates were present and the primary
        // constructor receives them directly.
        if (mask0 == -7) {
            return KusSchedule.KusHoliday(
                name ?: throw Util.missingProperty("name", "name", reader),
                startDate,
                endDate,
                enabled ?: throw Util.missingProperty("enabled", "enabled", reader)
            )
        } else {
            // Example: if only startDate is given, the mask is -3, so bit 2 makes this constructor
            // use endDate's default and ignore the 0L passed; name and enabled stay required in
            // both branches.
            @Suppress("UNCHECKED_CAST")
            val localConstructor =
                this.constructorRef ?: KusSchedule.KusHoliday::class.java.getDeclaredConstructor(
                    String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                startDate,
                endDate,
                enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KusSchedule.KusHoliday?) {
        // Null input is rejected; to write null, wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("startDate")
        longAtKusDateAdapter.toJson(writer, value_.startDate)
        writer.name("endDate")
        longAtKusDateAdapter.toJson(writer, value_.endDate)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.endObject()
    }
}
