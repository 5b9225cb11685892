/*
 * Converts KusChannelDetails to and from JSON, reading channelGroup as a string and channels as a
 * list whose elements go through the KusChannel adapter that Moshi supplies. Both fields are
 * required: fromJson rejects a JSON null as soon as it is read and rejects a missing key after the
 * object ends. Only then does it call the constructor directly. toJson writes channelGroup first,
 * then channels.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KusChannelDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusChannelDetails>() {
    /**
     * selectName returns an index into this list, and that index matches the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channelGroup", "channels")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "channelGroup")

    private val listOfKusChannelAdapter: JsonAdapter<List<KusChannel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, KusChannel::class.java),
            emptySet(), "channels")

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("KusChannelDetails").append(')') }

    override fun fromJson(reader: JsonReader): KusChannelDetails {
        reader.beginObject()
        var channelGroup: String? = null
        var channels: List<KusChannel>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    channelGroup = stringAdapter.fromJson(reader)
                    if (channelGroup == null) {
                        throw Util.unexpectedNull("channelGroup", "channelGroup", reader)
                    }
                }
                1 -> {
                    channels = listOfKusChannelAdapter.fromJson(reader)
                    if (channels == null) {
                        throw Util.unexpectedNull("channels", "channels", reader)
                    }
                }
            }
        }
        reader.endObject()
        // These checks catch keys that never appeared, as opposed to the null checks inside the
        // loop, which catch keys present with a JSON null.
        if (channelGroup == null) {
            throw Util.missingProperty("channelGroup", "channelGroup", reader)
        }
        if (channels == null) {
            throw Util.missingProperty("channels", "channels", reader)
        }

        return KusChannelDetails(channelGroup, channels)
    }

    override fun toJson(writer: JsonWriter, value: KusChannelDetails?) {
        // Null input is refused; wrap the adapter with nullSafe() to write JSON null instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("channelGroup")
        stringAdapter.toJson(writer, value.channelGroup)
        writer.name("channels")
        listOfKusChannelAdapter.toJson(writer, value.channels)
        writer.endObject()
    }
}
