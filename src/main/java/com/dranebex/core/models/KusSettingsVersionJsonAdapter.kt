package com.dranebex.core.models

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import tk.u0_2

class KusSettingsVersionJsonAdapter(moshi: v_2) : h_2<KusSettingsVersion>() {

    private val options: m_2.b_2 = m_2.b_2.a("settingsVersion")
    private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, u0_2.e(), "settingsVersion")

    override fun toString(): String =
        buildString(40) { append("GeneratedJsonAdapter(").append("KusSettingsVersion").append(')') }

    override fun fromJson(reader: m_2): KusSettingsVersion {
        reader.b()
        var settingsVersion: String? = null
        while (reader.k()) {
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                // A JSON null is accepted here and gives the same result as a missing key.
                0 -> settingsVersion = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.h()
        return KusSettingsVersion(settingsVersion)
    }

    /**
     * A null argument throws instead of writing a JSON null.
     */
    override fun toJson(writer: s_2, version: KusSettingsVersion?) {
        if (version == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.x0("settingsVersion")
        nullableStringAdapter.toJson(writer, version.settingsVersion)
        writer.m()
    }
}
