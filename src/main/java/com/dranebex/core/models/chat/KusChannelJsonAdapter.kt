/*
 * Converts KusChannel to and from a JSON object with three required keys: name and type as
 * strings, and status through the KusChannelStatus adapter that Moshi supplies. fromJson accepts
 * the keys in any order and skips unknown ones. It fails at once on a JSON null, and fails after
 * the object ends if any key is missing, before calling the constructor. toJson writes the keys in
 * the order name, type, status.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusChannelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusChannel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "status")

    /**
     * One adapter serves both name and type, even though it is requested with the field label
     * name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val kusChannelStatusAdapter: JsonAdapter<KusChannelStatus> =
            moshi.adapter(KusChannelStatus::class.java, emptySet(), "status")

    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("KusChannel").append(')') }

    override fun fromJson(reader: JsonReader): KusChannel {
        reader.beginObject()
        var name: String? = null
        var type: String? = null
        var status: KusChannelStatus? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                2 -> {
                    // Status values are converted by the KusChannelStatus adapter, and a JSON null
                    // is rejected just as for the string fields.
                    status = kusChannelStatusAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its variable null, so missingProperty reports it. The
        // checks run in declaration order, so when all three keys are absent the error names name.
        if (name == null) {
            throw Util.missingProperty("name", "name", reader)
        }
        if (type == null) {
            throw Util.missingProperty("type", "type", reader)
        }
        if (status == null) {
            throw Util.missingProperty("status", "status", reader)
        }

        return KusChannel(name, type, status)
    }

    override fun toJson(writer: JsonWriter, value: KusChannel?) {
        // Null input throws; wrap the adapter with nullSafe() to write JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("status")
        kusChannelStatusAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
