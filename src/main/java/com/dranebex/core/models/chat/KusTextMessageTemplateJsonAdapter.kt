/*
 * Maps KusTextMessageTemplate to and from a JSON object with a single required body string. The
 * type value passed to the KusMessageTemplate superclass is fixed in the class itself, so this
 * adapter neither reads nor writes it.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class KusTextMessageTemplateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusTextMessageTemplate>() {
    private val options: JsonReader.Options = JsonReader.Options.of("body")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "body")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("KusTextMessageTemplate").append(')')
    }

    override fun fromJson(reader: JsonReader): KusTextMessageTemplate {
        var body: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A null body throws unexpectedNull right away, and a missing one throws
            // missingProperty after endObject. Any other name, including a type field, is skipped.
            when (reader.selectName(options)) {
                0 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body",
                        "body", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KusTextMessageTemplate(
            body = body ?: throw Util.missingProperty("body", "body", reader)
        )
    }

    /**
     * Writes only body, so the output carries no template type.
     */
    override fun toJson(writer: JsonWriter, value_: KusTextMessageTemplate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("body")
        stringAdapter.toJson(writer, value_.body)
        writer.endObject()
    }
}
