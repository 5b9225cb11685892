/*
 * Converts a KusCsatScale to and from a JSON object with the keys labelHigh, labelLow, type and
 * options, using one Moshi adapter per value type, each fetched once when the adapter is built.
 * fromJson matches each key to its slot in the options table, skips keys it does not know, and
 * throws if any of the four is null or absent. toJson writes all four keys in a fixed order and
 * throws on a null scale.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class KusCsatScaleJsonAdapter(moshi: Moshi) : JsonAdapter<KusCsatScale>() {
    /**
     * The positions 0 to 3 in this list are the branch numbers in fromJson's when, so a reordered
     * list puts values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("labelHigh", "labelLow", "type", "options")

    /**
     * Shared by labelHigh and labelLow, because both are strings.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "labelHigh"
    )

    private val kusSatisfactionScaleTypeAdapter: JsonAdapter<KusSatisfactionScaleType?> =
        moshi.adapter(KusSatisfactionScaleType::class.java, emptySet(), "type")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "options"
    )

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("KusCsatScale").append(')')
    }

    override fun fromJson(reader: JsonReader): KusCsatScale {
        var labelHigh: String? = null
        var labelLow: String? = null
        var type: KusSatisfactionScaleType? = null
        // Nullable locals tell a key that was never seen apart from one that was read; the name
        // avoids a clash with the options field.
        var optionsValue: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for any name not in options.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both the name and its value leaves the reader at the next key, so
                    // an unknown key like "extra": {...} is consumed whole.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null throws here even though the adapter's type allows null.
                0 -> labelHigh = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "labelHigh", "labelHigh", reader
                )
                1 -> labelLow = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "labelLow", "labelLow", reader
                )
                2 -> type = kusSatisfactionScaleTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type", reader
                )
                3 -> optionsValue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "options_", "options", reader
                )
            }
        }
        reader.endObject()
        // After the object ends, a local that is still null means its key never appeared, and
        // missingProperty throws rather than building a partial scale.
        return KusCsatScale(
            labelHigh = labelHigh ?: throw Util.missingProperty("labelHigh", "labelHigh", reader),
            labelLow = labelLow ?: throw Util.missingProperty("labelLow", "labelLow", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            options = optionsValue ?:  throw Util.missingProperty("options_", "options", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: KusCsatScale?) {
        // Callers that may pass null must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("labelHigh")
        stringAdapter.toJson(writer, value_.labelHigh)
        writer.name("labelLow")
        stringAdapter.toJson(writer, value_.labelLow)
        writer.name("type")
        kusSatisfactionScaleTypeAdapter.toJson(writer, value_.type)
        writer.name("options")
        intAdapter.toJson(writer, value_.options)
        writer.endObject()
    }
}
