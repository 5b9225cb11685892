package com.dranebex.core.models

import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import com.squareup.moshi.z_2

import of.c_2

class KusListRelationshipJsonAdapter(moshi: v_2) : h_2<KusListRelationship>() {
    /**
     * links is index 0 and data is index 1, and the read loop's cases follow this order.
     */
    private val options: m_2.b_2 = m_2.b_2.a("links", "data")

    private val nullableKusLinksAdapter: h_2<KusLinks?> = moshi.f(KusLinks::class.java, emptySet(), "links")

    private val listOfKusRelationshipDataAdapter: h_2<List<KusRelationshipData>> =
        moshi.f(z_2.j(List::class.java, KusRelationshipData::class.java), emptySet(), "data")

    override fun fromJson(reader: m_2): KusListRelationship {
        var links: KusLinks? = null
        var data: List<KusRelationshipData>? = null
        reader.b()
        while (reader.k()) {
            // -1 covers names outside options, and no field is set for them.
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                0 -> {
                    // links accepts an explicit null or an absent key, and in both cases it stays
                    // null.
                    links = nullableKusLinksAdapter.fromJson(reader)
                }
                1 -> {
                    // An explicit null for data throws instead of falling through to the
                    // missing-key check.
                    data = listOfKusRelationshipDataAdapter.fromJson(reader)
                        ?: throw c_2.w("data_", "data", reader)
                }
            }
        }
        reader.h()
        // A body with no data key throws here because the property has no default, and the
        // reported property name is data_.
        return KusListRelationship(links, data ?: throw c_2.o("data_", "data", reader))
    }

    override fun toJson(writer: s_2, value: KusListRelationship?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.e()
        writer.x0("links")
        nullableKusLinksAdapter.toJson(writer, value.links)
        writer.x0("data")
        listOfKusRelationshipDataAdapter.toJson(writer, value.data)
        writer.m()
    }

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("KusListRelationship").append(')')
        }
    }
}
