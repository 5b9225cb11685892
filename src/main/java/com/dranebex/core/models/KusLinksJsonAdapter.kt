/*
 * Reads and writes KusLinks as a JSON object with keys self and related, both through one nullable
 * String adapter. Unknown keys are skipped. Either key may be missing or null, which leaves that
 * field null, so reading never fails for absent keys. Writing puts self before related, and a null
 * KusLinks is refused.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class KusLinksJsonAdapter(moshi: Moshi) : JsonAdapter<KusLinks>() {
    private val options: JsonReader.Options = JsonReader.Options.of("self", "related")

    /**
     * One adapter serves both keys because both are nullable Strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "self")

    override fun fromJson(reader: JsonReader): KusLinks {
        var self: String? = null
        var related: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    self = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    related = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // For example, {"self":"a","x":1} skips x and yields KusLinks("a", null).
        return KusLinks(self, related)
    }

    override fun toJson(writer: JsonWriter, value: KusLinks?) {
        if (value == null) {
            // A null KusLinks is refused here; a caller that must write null has to wrap the
            // adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("self")
        nullableStringAdapter.toJson(writer, value.self)
        writer.name("related")
        nullableStringAdapter.toJson(writer, value.related)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("KusLinks").append(')')
        }
    }
}
