package com.dranebex.core.models

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2

class KusLinksJsonAdapter(moshi: v_2) : h_2<KusLinks>() {
    /**
     * Index 0 is self and index 1 is related, and the read loop's cases depend on this order.
     */
    private val options: m_2.b_2 = m_2.b_2.a("self", "related")

    private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, emptySet(), "self")

    override fun fromJson(reader: m_2): KusLinks {
        var self: String? = null
        var related: String? = null
        reader.b()
        while (reader.k()) {
            // -1 is the branch for names outside options, and they set no field.
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                0 -> {
                    // Explicit nulls are accepted, and a missing key leaves the field null rather
                    // than failing.
                    self = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    related = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.h()
        return KusLinks(self, related)
    }

    override fun toJson(writer: s_2, value: KusLinks?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.x0("self")
        nullableStringAdapter.toJson(writer, value.self)
        writer.x0("related")
        nullableStringAdapter.toJson(writer, value.related)
        writer.m()
    }

    override fun toString(): String {
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("KusLinks").append(')')
        }
    }
}
