/*
 * Reads and writes KusChannelInfo as a JSON object whose single required key, data, is handed to
 * the KusChannelDetails adapter obtained from Moshi. fromJson skips every other key. It rejects a
 * null data value at once and a missing one after the object closes.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusChannelInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusChannelInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val kusChannelDetailsAdapter: JsonAdapter<KusChannelDetails> =
            moshi.adapter(KusChannelDetails::class.java, emptySet(), "data")

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("KusChannelInfo").append(')') }

    override fun fromJson(reader: JsonReader): KusChannelInfo {
        reader.beginObject()
        var data: KusChannelDetails? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    data = kusChannelDetailsAdapter.fromJson(reader)
                    if (data == null) {
                        // The first argument is the property name shown in the error and the
                        // second is the JSON key, which is why they differ here as data_ versus
                        // data.
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
            }
        }
        reader.endObject()
        if (data == null) {
            throw Util.missingProperty("data_", "data", reader)
        }

        return KusChannelInfo(data)
    }

    override fun toJson(writer: JsonWriter, value: KusChannelInfo?) {
        // Null input throws; nullSafe() is needed to write JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        kusChannelDetailsAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
