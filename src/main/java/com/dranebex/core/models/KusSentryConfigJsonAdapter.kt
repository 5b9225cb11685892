package com.dranebex.core.models

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import tk.u0_2

class KusSentryConfigJsonAdapter(moshi: v_2) : h_2<KusSentryConfig>() {

    private val options: m_2.b_2 = m_2.b_2.a("android")
    private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, u0_2.e(), "android")

    override fun toString(): String =
        buildString(37) { append("GeneratedJsonAdapter(").append("KusSentryConfig").append(')') }

    override fun fromJson(reader: m_2): KusSentryConfig {
        reader.b()
        var android: String? = null
        while (reader.k()) {
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                // There is no null check, so an explicit JSON null stays null, just like a missing
                // key.
                0 -> android = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.h()
        return KusSentryConfig(android)
    }

    /**
     * A null config is rejected rather than written as a JSON null.
     */
    override fun toJson(writer: s_2, config: KusSentryConfig?) {
        if (config == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.x0("android")
        nullableStringAdapter.toJson(writer, config.android)
        writer.m()
    }
}
