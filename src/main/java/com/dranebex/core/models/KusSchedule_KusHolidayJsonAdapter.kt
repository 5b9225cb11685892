package com.dranebex.core.models

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import java.lang.reflect.Constructor
import of.c_2
import tk.u0_2

class KusSchedule_KusHolidayJsonAdapter(moshi: v_2) : h_2<KusSchedule.KusHoliday>() {

    private val options: m_2.b_2 =
        m_2.b_2.a("name", "startDate", "endDate", "enabled")

    private val stringAdapter: h_2<String> = moshi.f<String>(
        String::class.java,
        u0_2.e(), "name"
    )

    private val longAtKusDateAdapter: h_2<Long> = moshi.f<Long>(
        Long::class.javaPrimitiveType!!, u0_2.d(
            KusDate()
        ), "startDate"
    )

    private val booleanAdapter: h_2<Boolean> = moshi.f<Boolean>(
        Boolean::class.javaPrimitiveType!!,
        u0_2.e(), "enabled"
    )

    @Volatile
    private var constructorRef: Constructor<KusSchedule.KusHoliday>? = null

    /**
     * 44 is the exact length of the built string: 21 + 22 + 1.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("KusSchedule.KusHoliday").append(')')
    }

    override fun fromJson(reader: m_2): KusSchedule.KusHoliday {
        reader.b()
        // Bit 1 tracks startDate and bit 2 tracks endDate. A set bit means that key was absent
        // from the JSON.
        var mask0 = -1
        var name: String? = null
        var startDate: Long = 0L
        var endDate: Long = 0L
        var enabled: Boolean? = null
        while (reader.k()) {
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                // name and enabled have no mask bit. An explicit null fails here, and a missing
                // key fails at construction.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw c_2.w("name", "name", reader)
                1 -> {
                    val result = longAtKusDateAdapter.fromJson(reader)
                        ?: throw c_2.w("startDate", "startDate", reader)
                    startDate = result
                    // Clearing bit 1 turns -1 into -3. Clearing bit 2 as well later gives -7.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    val result = longAtKusDateAdapter.fromJson(reader)
                        ?: throw c_2.w("endDate", "endDate", reader)
                    endDate = result
                    mask0 = mask0 and 4.inv()
                }
                3 -> enabled = booleanAdapter.fromJson(reader)
                    ?: throw c_2.w("enabled", "enabled", reader)
            }
        }
        reader.h()
        // -7 means both dates arrived, so the primary constructor runs with no defaults.
        if (mask0 == -7) {
            return KusSchedule.KusHoliday(
				name ?: throw c_2.o("name", "name", reader),
                startDate,
                endDate,
                enabled ?: throw c_2.o("enabled", "enabled", reader)
            )
        } else {
            // If a date is missing, this constructor receives mask0 so the absent dates take their
            // declared defaults. It is looked up once per adapter and then cached.
            @Suppress("UNCHECKED_CAST")
            val localConstructor =
                this.constructorRef ?: KusSchedule.KusHoliday::class.java.getDeclaredConstructor(
                    String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, c_2.c
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
				name ?: throw c_2.o("name", "name", reader),
                startDate,
                endDate,
                enabled ?: throw c_2.o("enabled", "enabled", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: s_2, value_: KusSchedule.KusHoliday?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.x0("name")
        stringAdapter.toJson(writer, value_.name)
        writer.x0("startDate")
        // Both dates go through the same KusDate-qualified adapter, so they are written alike.
        longAtKusDateAdapter.toJson(writer, value_.startDate)
        writer.x0("endDate")
        longAtKusDateAdapter.toJson(writer, value_.endDate)
        writer.x0("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.m()
    }
}
