/*
 * Converts between JSON objects and KusObjectRelationship, passing links and data to their own
 * adapters. With no defaulted parameters it builds the result straight from the constructor, so it
 * needs no bit mask and no reflection.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusObjectRelationshipJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusObjectRelationship>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "links",
        "data"
    )

    private val nullableKusLinksAdapter: JsonAdapter<KusLinks?> =
        moshi.adapter<KusLinks?>(KusLinks::class.java, emptySet(), "links")

    private val kusRelationshipDataAdapter: JsonAdapter<KusRelationshipData> =
        moshi.adapter<KusRelationshipData>(KusRelationshipData::class.java, emptySet(), "data")
    override fun fromJson(reader: JsonReader): KusObjectRelationship {
        reader.beginObject()
        // linksValue holds links and dataValue holds data.
        var linksValue: KusLinks? = null
        var dataValue: KusRelationshipData? = null
        while (reader.hasNext()) {
            // Keys map to 0 for links and 1 for data; other keys are skipped with their values,
            // and a repeated key keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> linksValue = nullableKusLinksAdapter.fromJson(reader)

                1 -> {
                    // data must be a non-null value: an explicit null fails here, naming property
                    // data_ and JSON key data.
                    dataValue = kusRelationshipDataAdapter.fromJson(reader)
                    if (dataValue == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
            }
        }
        reader.endObject()
        // An absent data key is caught here with a missing-property error, while absent links
        // simply stays null.
        return KusObjectRelationship(
            links = linksValue,
            data = dataValue ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    /**
     * Always writes both names, links first; a null relationship is rejected instead of written.
     */
    override fun toJson(writer: JsonWriter, value: KusObjectRelationship?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("links")
        nullableKusLinksAdapter.toJson(writer, value.links)

        writer.name("data")
        kusRelationshipDataAdapter.toJson(writer, value.data)

        writer.endObject()
    }

    override fun toString(): String {
        return buildString(43) {
            append("GeneratedJsonAdapter(").append("KusObjectRelationship").append(')')
        }
    }
}
