/*
 * Reads and writes KusMessagePage as a JSON object whose only known key is data, and skips any
 * other keys. The data list goes through Moshi's generic adapter for a list of Any. Its elements
 * therefore come back as plain maps, lists, strings, numbers and booleans rather than typed
 * objects.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class KusMessagePageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusMessagePage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")
    private val nullableListOfAnyAdapter: JsonAdapter<List<Any?>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(),
            "data")

    override fun toString(): String = buildString(36) {
                append("GeneratedJsonAdapter(").append("KusMessagePage").append(')')
            }

    override fun fromJson(reader: JsonReader): KusMessagePage {
        // Stays null when the key is absent or holds JSON null; neither case throws.
        var data: List<Any?>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableListOfAnyAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KusMessagePage(
            data = data
        )
    }

    override fun toJson(writer: JsonWriter, value_: KusMessagePage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // A null list is passed to the list adapter as a null value. Whether the data key is then
        // written depends on the writer's serializeNulls setting.
        nullableListOfAnyAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
