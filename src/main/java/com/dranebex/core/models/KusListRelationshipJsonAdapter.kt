/*
 * Converts KusListRelationship to and from JSON. It hands links to the KusLinks adapter that Moshi
 * resolves, and data to a List<KusRelationshipData> adapter built from a parameterized type.
 * Reading skips unknown keys and accepts absent or null links, but data is required. A null data
 * value throws unexpectedNull, and a missing key throws missingProperty. Writing emits links and
 * then data, and it rejects a null value.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class KusListRelationshipJsonAdapter(moshi: Moshi) : JsonAdapter<KusListRelationship>() {
    private val options: JsonReader.Options = JsonReader.Options.of("links", "data")

    private val nullableKusLinksAdapter: JsonAdapter<KusLinks?> = moshi.adapter(KusLinks::class.java, emptySet(), "links")

    /**
     * newParameterizedType keeps the element type, so Moshi can pick the adapter for each
     * KusRelationshipData entry.
     */
    private val listOfKusRelationshipDataAdapter: JsonAdapter<List<KusRelationshipData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KusRelationshipData::class.java), emptySet(), "data")

    override fun fromJson(reader: JsonReader): KusListRelationship {
        var links: KusLinks? = null
        var data: List<KusRelationshipData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    links = nullableKusLinksAdapter.fromJson(reader)
                }
                1 -> {
                    // An empty array is accepted and gives an empty list; only a JSON null is
                    // rejected here.
                    data = listOfKusRelationshipDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("data_", "data", reader)
                }
            }
        }
        reader.endObject()
        // For example, {"links":null} leaves data null after the loop, so it fails here.
        return KusListRelationship(links, data ?: throw Util.missingProperty("data_", "data", reader))
    }

    override fun toJson(writer: JsonWriter, value: KusListRelationship?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("links")
        nullableKusLinksAdapter.toJson(writer, value.links)
        writer.name("data")
        listOfKusRelationshipDataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("KusListRelationship").append(')')
        }
    }
}
