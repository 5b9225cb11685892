package com.dranebex.core.models.kb

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import tk.u0_2

/**
 * GeneratedJsonAdapter for [KusKnowledgeBaseConfig].
 */
class KusKnowledgeBaseConfigJsonAdapter(
    moshi: v_2,
) : h_2<KusKnowledgeBaseConfig>() {
    /**
     * The single name "domain" is matched as index 0.
     */
    private val options = m_2.b_2.a("domain")

    private val nullableKusExternalDomainAdapter: h_2<KusExternalDomain?> = moshi.f(KusExternalDomain::class.java, u0_2.e(), "domain")

    override fun fromJson(reader: m_2): KusKnowledgeBaseConfig {
        // Stays null when "domain" is absent or null, since no default is used.
        var domain: KusExternalDomain? = null

        reader.b()
        while (reader.k()) {
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                0 -> domain = nullableKusExternalDomainAdapter.fromJson(reader)
            }
        }
        reader.h()

        return KusKnowledgeBaseConfig(domain)
    }

    override fun toJson(
        writer: s_2,
        value: KusKnowledgeBaseConfig?,
    ) {
        // A null config is rejected; write nullable values through a null-safe wrapper.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.e()
        writer.x0("domain")
        // A null domain is handed to the domain adapter as is.
        nullableKusExternalDomainAdapter.toJson(writer, value.domain)
        writer.m()
    }

    override fun toString(): String = "GeneratedJsonAdapter(KusKnowledgeBaseConfig)"
}
