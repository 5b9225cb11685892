package com.dranebex.core.models

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2

import of.c_2

class KusIdentityPostBodyJsonAdapter(moshi: v_2) : h_2<KusIdentityPostBody>() {
    /**
     * Name order fixes the index the read loop switches on, so externalToken is index 0.
     */
    private val options: m_2.b_2 = m_2.b_2.a("externalToken")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "externalToken")

    override fun fromJson(reader: m_2): KusIdentityPostBody {
        var externalToken: String? = null
        reader.b()
        while (reader.k()) {
            // -1 is the branch for names not in options, and those entries set no field.
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                0 -> {
                    // An explicit null for externalToken throws rather than leaving the field
                    // unset.
                    externalToken = stringAdapter.fromJson(reader)
                        ?: throw c_2.w("externalToken", "externalToken", reader)
                }
            }
        }
        reader.h()
        // Reaching here with no externalToken key throws, since the property has no default.
        return KusIdentityPostBody(externalToken ?: throw c_2.o("externalToken", "externalToken", reader))
    }

    override fun toJson(writer: s_2, value: KusIdentityPostBody?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.x0("externalToken")
        stringAdapter.toJson(writer, value.externalToken)
        writer.m()
    }

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("KusIdentityPostBody").append(')')
        }
    }
}
