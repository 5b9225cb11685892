/*
 * Reads and writes KusSocial JSON, using a String adapter for username and a Moshi-supplied
 * KusSocialType adapter for type. Both properties are required and have no defaults, so fromJson
 * builds the object through the plain constructor, with no bit mask or reflection.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class KusSocialJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusSocial>() {
    private val options: JsonReader.Options = JsonReader.Options.of("username", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")

    private val kusSocialTypeAdapter: JsonAdapter<KusSocialType> =
        moshi.adapter(KusSocialType::class.java, emptySet(), "type")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("KusSocial").append(')')
    }

    override fun fromJson(reader: JsonReader): KusSocial {
        var username: String? = null
        var type: KusSocialType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON null for either property throws unexpectedNull at once. Unknown names are
            // skipped, and a repeated name keeps its last value.
            when (reader.selectName(options)) {
                0 -> username = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("username", "username", reader)
                1 -> type = kusSocialTypeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("type", "type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent name leaves its local null, which throws missingProperty here; username is
        // checked first, so when both are missing the error names username.
        return KusSocial(
            username = username ?: throw Util.missingProperty("username", "username", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    /**
     * Rejects a null value rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: KusSocial?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("type")
        kusSocialTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
