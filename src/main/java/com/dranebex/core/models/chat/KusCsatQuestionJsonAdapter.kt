/*
 * Reads and writes KusCsatQuestion JSON with one shared String adapter for all three properties.
 * fromJson walks the keys, skips unknown ones, collects id, type and prompt into locals, then
 * calls the constructor. Every property is required: an explicit null fails as soon as it is read,
 * and an absent key fails once the object is closed. toJson rejects a null value and writes the
 * three keys in a fixed order.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusCsatQuestionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusCsatQuestion>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "prompt")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * 37 is the exact length of GeneratedJsonAdapter(KusCsatQuestion).
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("KusCsatQuestion").append(')')
    }

    override fun fromJson(reader: JsonReader): KusCsatQuestion {
        var _id: String? = null
        var _type: String? = null
        var _prompt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> _id = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                1 -> _type = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                2 -> _prompt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("prompt", "prompt", reader)
                -1 -> {
                    // Consumes both the name and the value of an unrecognised key, keeping the
                    // reader aligned for the next hasNext check.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KusCsatQuestion(
                id = _id ?: throw Util.missingProperty("id", "id", reader),
                type = _type ?: throw Util.missingProperty("type", "type", reader),
                prompt = _prompt ?: throw Util.missingProperty("prompt", "prompt", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: KusCsatQuestion?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("prompt")
        stringAdapter.toJson(writer, value.prompt)
        writer.endObject()
    }
}
