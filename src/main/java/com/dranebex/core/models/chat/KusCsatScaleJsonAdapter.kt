package com.dranebex.core.models.chat

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2

import of.c_2

class KusCsatScaleJsonAdapter(moshi: v_2) : h_2<KusCsatScale>() {
    /**
     * Each name's position here selects the branch in fromJson (0 = labelHigh … 3 = options), so
     * reordering this list must be mirrored in the when cases.
     */
    private val options: m_2.b_2 = m_2.b_2.a("labelHigh", "labelLow", "type", "options")

    private val stringAdapter: h_2<String?> = moshi.f(
        String::class.java,
        emptySet(),
        "labelHigh"
    )

    private val kusSatisfactionScaleTypeAdapter: h_2<KusSatisfactionScaleType?> =
        moshi.f(KusSatisfactionScaleType::class.java, emptySet(), "type")

    private val intAdapter: h_2<Int> = moshi.f(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "options"
    )

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("KusCsatScale").append(')')
    }

    override fun fromJson(reader: m_2): KusCsatScale {
        var labelHigh: String? = null
        var labelLow: String? = null
        var type: KusSatisfactionScaleType? = null
        var optionsValue: Int? = null
        reader.b()
        while (reader.k()) {
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                // A key present with a JSON null is rejected inside the loop, separately from a
                // missing key.
                0 -> labelHigh = stringAdapter.fromJson(reader) ?: throw c_2.w(
                    "labelHigh", "labelHigh", reader
                )
                1 -> labelLow = stringAdapter.fromJson(reader) ?: throw c_2.w(
                    "labelLow", "labelLow", reader
                )
                2 -> type = kusSatisfactionScaleTypeAdapter.fromJson(reader) ?: throw c_2.w(
                    "type", "type", reader
                )
                // Errors for this field report the name "options_" while the JSON key is
                // "options"; keep each in its own argument position.
                3 -> optionsValue = intAdapter.fromJson(reader) ?: throw c_2.w(
                    "options_", "options", reader
                )
            }
        }
        reader.h()
        // All four fields are required. A key that never appears leaves its local null and throws
        // here, so a partial object is never built.
        return KusCsatScale(
            labelHigh = labelHigh ?: throw c_2.o("labelHigh", "labelHigh", reader),
            labelLow = labelLow ?: throw c_2.o("labelLow", "labelLow", reader),
            type = type ?: throw c_2.o("type", "type", reader),
            options = optionsValue ?:  throw c_2.o("options_", "options", reader)
        )
    }

    override fun toJson(writer: s_2, value_: KusCsatScale?) {
        // A null value is rejected outright; nullable callers must wrap the adapter as the message
        // says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.x0("labelHigh")
        stringAdapter.toJson(writer, value_.labelHigh)
        writer.x0("labelLow")
        stringAdapter.toJson(writer, value_.labelLow)
        writer.x0("type")
        kusSatisfactionScaleTypeAdapter.toJson(writer, value_.type)
        writer.x0("options")
        intAdapter.toJson(writer, value_.options)
        writer.m()
    }
}
