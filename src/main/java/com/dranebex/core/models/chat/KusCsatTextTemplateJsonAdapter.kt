package com.dranebex.core.models.chat

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2

import of.c_2

class KusCsatTextTemplateJsonAdapter(moshi: v_2) : h_2<KusCsatTextTemplate>() {
    private val options: m_2.b_2 = m_2.b_2.a("id", "prompt", "isRequired", "type")

    private val stringAdapter: h_2<String?> = moshi.f(
        String::class.java,
        emptySet(),
        "id"
    )

    private val booleanAdapter: h_2<Boolean?> = moshi.f(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "isRequired"
    )

    /**
     * Same lookup as stringAdapter, but its results are used unchecked because type is the only
     * optional field.
     */
    private val nullableStringAdapter: h_2<String?> = moshi.f(
        String::class.java,
        emptySet(),
        "type"
    )

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("KusCsatTextTemplate").append(')')
    }

    override fun fromJson(reader: m_2): KusCsatTextTemplate {
        var id: String? = null
        var prompt: String? = null
        var isRequired: Boolean? = null
        var type: String? = null

        reader.b()
        while (reader.k()) {
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                // id and prompt share one adapter, so each site does its own null rejection.
                0 -> id = stringAdapter.fromJson(reader) ?: throw c_2.w("id", "id", reader)
                1 -> prompt = stringAdapter.fromJson(reader)
                    ?: throw c_2.w("prompt", "prompt", reader)
                // A present but null isRequired is rejected rather than defaulted to false.
                2 -> isRequired = booleanAdapter.fromJson(reader) ?: throw c_2.w(
                    "isRequired",
                    "isRequired",
                    reader
                )
                // No null check: a JSON null and a missing key both leave type null, and it is
                // passed through unchanged.
                3 -> type = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.h()

        // id, prompt and isRequired must each appear. A missing key throws here, while type needs
        // no check.
        return KusCsatTextTemplate(
            id = id ?: throw c_2.o("id", "id", reader),
            prompt = prompt ?: throw c_2.o("prompt", "prompt", reader),
            isRequired = isRequired ?: throw c_2.o(
                "isRequired",
                "isRequired",
                reader
            ),
            type = type
        )
    }

    override fun toJson(writer: s_2, value_: KusCsatTextTemplate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.x0("id")
        stringAdapter.toJson(writer, value_.id)
        writer.x0("prompt")
        stringAdapter.toJson(writer, value_.prompt)
        writer.x0("isRequired")
        booleanAdapter.toJson(writer, value_.isRequired)
        writer.x0("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.m()
    }
}
