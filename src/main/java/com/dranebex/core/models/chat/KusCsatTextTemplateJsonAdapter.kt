/*
 * Converts a KusCsatTextTemplate to and from a JSON object with the keys id, prompt, isRequired
 * and type. fromJson needs id, prompt and isRequired: it throws if one of them is null or absent.
 * It leaves type null when the key is missing or null, and it skips keys it does not know. toJson
 * writes all four keys in a fixed order, and passes type to the nullable adapter.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class KusCsatTextTemplateJsonAdapter(moshi: Moshi) : JsonAdapter<KusCsatTextTemplate>() {
    /**
     * The positions 0 to 3 match the when branches in fromJson. Keep both in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "prompt", "isRequired", "type")

    /**
     * Used for both id and prompt.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "isRequired"
    )

    /**
     * Kept apart from stringAdapter so that type's null can pass through without a throw.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "type"
    )

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("KusCsatTextTemplate").append(')')
    }

    override fun fromJson(reader: JsonReader): KusCsatTextTemplate {
        var id: String? = null
        var prompt: String? = null
        var isRequired: Boolean? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // A JSON null for prompt throws, just as it does for id.
                1 -> prompt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("prompt", "prompt", reader)
                2 -> isRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "isRequired",
                    "isRequired",
                    reader
                )
                // No null check here, so an explicit null and a missing key both leave type null.
                3 -> type = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // Each required local that is still null means its key never appeared, so missingProperty
        // throws. For example, {"id":"a","prompt":"b"} fails on isRequired.
        return KusCsatTextTemplate(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            prompt = prompt ?: throw Util.missingProperty("prompt", "prompt", reader),
            isRequired = isRequired ?: throw Util.missingProperty(
                "isRequired",
                "isRequired",
                reader
            ),
            type = type
        )
    }

    override fun toJson(writer: JsonWriter, value_: KusCsatTextTemplate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("prompt")
        stringAdapter.toJson(writer, value_.prompt)
        writer.name("isRequired")
        booleanAdapter.toJson(writer, value_.isRequired)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
