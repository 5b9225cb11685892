/*
 * Converts KusAssistantInitialMessage to and from a JSON object with Moshi. The constructor gets
 * one delegate adapter per field type from the supplied Moshi. fromJson collects each known key
 * into a local variable and builds the message once the object closes. toJson writes the six keys
 * back in a fixed order. The options table, the selectName indices and the keys that are written
 * must stay in the same order.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusAssistantInitialMessageJsonAdapter(moshi: Moshi) :
    JsonAdapter<KusAssistantInitialMessage>() {
    /**
     * The index of each name here is the value selectName returns, so the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("meta", "direction", "directionType", "importedAt", "lang",
            "trackingId")

    private val kusAssistantInitTemplateAdapter: JsonAdapter<KusAssistantInitTemplate> =
        moshi.adapter(KusAssistantInitTemplate::class.java, emptySet(), "meta")

    private val kusChatMessageDirectionAdapter: JsonAdapter<KusChatMessageDirection> =
        moshi.adapter(KusChatMessageDirection::class.java, emptySet(), "direction")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "directionType")

    /**
     * The boxed Long type lets a JSON null map to a Kotlin null. The KusOptionalDate qualifier
     * makes Moshi pick the adapter registered for that annotation instead of the plain Long one.
     */
    private val nullableLongAtKusOptionalDateAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType,
            setOf(KusOptionalDate()), "importedAt")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("KusAssistantInitialMessage").append(')')
    }

    override fun fromJson(reader: JsonReader): KusAssistantInitialMessage {
        var meta: KusAssistantInitTemplate? = null
        var direction: KusChatMessageDirection? = null
        var directionType: String? = null
        var importedAt: Long? = null
        var lang: String? = null
        var trackingId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    meta = kusAssistantInitTemplateAdapter.fromJson(reader)
                    // An explicit null for meta fails here at once. An absent key is caught only
                    // after endObject, by missingProperty.
                    if (meta == null) {
                        throw Util.unexpectedNull("meta", "meta", reader)
                    }
                }
                1 -> {
                    direction = kusChatMessageDirectionAdapter.fromJson(reader)
                    if (direction == null) {
                        throw Util.unexpectedNull("direction", "direction", reader)
                    }
                }
                2 -> directionType = nullableStringAdapter.fromJson(reader)
                3 -> importedAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                4 -> lang = nullableStringAdapter.fromJson(reader)
                5 -> trackingId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key repeats, the last value read wins. The four optional fields stay null when they
        // are absent.
        return KusAssistantInitialMessage(
            meta = meta ?: throw Util.missingProperty("meta", "meta", reader),
            direction = direction ?: throw Util.missingProperty("direction", "direction", reader),
            directionType = directionType,
            importedAt = importedAt,
            lang = lang,
            trackingId = trackingId
        )
    }

    override fun toJson(writer: JsonWriter, value_: KusAssistantInitialMessage?) {
        // Nullable fields are still passed to the writer as null, so whether their keys appear
        // depends on the writer's serializeNulls setting.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("meta")
        kusAssistantInitTemplateAdapter.toJson(writer, value_.meta)
        writer.name("direction")
        kusChatMessageDirectionAdapter.toJson(writer, value_.direction)
        writer.name("directionType")
        nullableStringAdapter.toJson(writer, value_.directionType)
        writer.name("importedAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, value_.importedAt)
        writer.name("lang")
        nullableStringAdapter.toJson(writer, value_.lang)
        writer.name("trackingId")
        nullableStringAdapter.toJson(writer, value_.trackingId)
        writer.endObject()
    }
}
