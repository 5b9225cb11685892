/*
 * Reads and writes KusConversationMergeData as a JSON object whose only key, "relationships", may
 * be absent or null. fromJson always builds the object directly from the parsed value, so no mask
 * or reflection is involved.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.models.KusRelationships
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KusConversationMergeDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusConversationMergeData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("relationships")

    private val nullableKusRelationshipsAdapter: JsonAdapter<KusRelationships?> =
        moshi.adapter<KusRelationships?>(KusRelationships::class.java, emptySet(), "relationships")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("KusConversationMergeData").append(')')
    }

    override fun fromJson(reader: JsonReader): KusConversationMergeData {
        // Stays null when the key is absent, so a missing key and an explicit null give the same
        // result.
        var relationships: KusRelationships? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Any other key is skipped along with its whole value.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> relationships = nullableKusRelationshipsAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return KusConversationMergeData(
            relationships = relationships
        )
    }

    override fun toJson(writer: JsonWriter, data: KusConversationMergeData?) {
        // Null is refused; wrap this adapter with nullSafe() to write null.
        if (data == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("relationships")
        // The key is written every time, handing a null relationships value to the nullable
        // adapter.
        nullableKusRelationshipsAdapter.toJson(writer, data.relationships)
        writer.endObject()
    }
}
