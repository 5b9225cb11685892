/*
 * Reads and writes KusPubnubMessageEvent as a JSON object with the keys "name" and "eventType",
 * both decoded through one shared adapter for KusPubnubMessageEventType. Reading walks the object
 * once and matches each key by its index in options. Any other key is skipped along with its
 * value, so an absent key leaves its field null. Writing always emits both keys in that order and
 * hands null field values to the field adapter, but rejects a null event itself.
 */
package com.dranebex.core.models.pubnub

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KusPubnubMessageEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusPubnubMessageEvent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "eventType")

    private val nullableKusPubnubMessageEventTypeAdapter: JsonAdapter<KusPubnubMessageEventType?> =
        moshi.adapter(KusPubnubMessageEventType::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(KusPubnubMessageEvent)"

    override fun fromJson(reader: JsonReader): KusPubnubMessageEvent {
        reader.beginObject()
        var name: KusPubnubMessageEventType? = null
        var eventType: KusPubnubMessageEventType? = null
        while (reader.hasNext()) {
            // selectName returns 0 for "name", 1 for "eventType" and -1 for any key not in
            // options.
            when (reader.selectName(options)) {
                0 -> name = this.nullableKusPubnubMessageEventTypeAdapter.fromJson(reader)
                1 -> eventType = this.nullableKusPubnubMessageEventTypeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KusPubnubMessageEvent(
            name = name,
            eventType = eventType
        )
    }

    override fun toJson(writer: JsonWriter, value: KusPubnubMessageEvent?) {
        // A null event is refused here, so writing one requires wrapping this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        this.nullableKusPubnubMessageEventTypeAdapter.toJson(writer, value.name)
        writer.name("eventType")
        this.nullableKusPubnubMessageEventTypeAdapter.toJson(writer, value.eventType)
        writer.endObject()
    }
}
