/*
 * Converts KusChatMessage to and from JSON through Moshi, with one delegate adapter per field type
 * fetched when this adapter is built. fromJson matches each key against a fixed name table, holds
 * values in locals and builds the message only after the object closes; toJson writes the same
 * twelve keys in the same order. @Transient fields are neither read nor written, so parsed
 * messages carry their constructor defaults for them.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusDate
import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KusChatMessageJsonAdapter(moshi: Moshi) : JsonAdapter<KusChatMessage>() {
    override fun toString(): String = "GeneratedJsonAdapter(KusChatMessage)"

    /**
     * selectName in fromJson returns a name's position in this list, so the when branches depend
     * on this order: 3 is direction, 11 is lang, and any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "trackingId", "body", "direction", "directionType", "createdAt", "truncated", "importedAt", "attachmentIds", "rawJson", "template", "lang")

    /**
     * The last argument names the field for Moshi's error messages; nullable String fields use the
     * same lookup, and non-null is enforced at the call site with ?: throw.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "trackingId")

    private val kusChatMessageDirectionAdapter: JsonAdapter<KusChatMessageDirection> = moshi.adapter(KusChatMessageDirection::class.java, emptySet(), "direction")

    private val longAtKusDateAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, setOf(KusDate()), "createdAt")

    /**
     * javaObjectType asks for boxed Boolean, so a JSON null can come back as null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "truncated")

    private val nullableLongAtKusOptionalDateAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, setOf(KusOptionalDate()), "importedAt")

    /**
     * List<String> is built with Types.newParameterizedType because the element type is erased at
     * runtime.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "attachmentIds")

    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "rawJson")

    private val nullableKusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate?> = moshi.adapter(KusMessageTemplate::class.java, emptySet(), "template")

    override fun fromJson(reader: JsonReader): KusChatMessage {
        reader.beginObject()
        var id: String? = null
        var trackingId: String? = null
        var body: String? = null
        var direction: KusChatMessageDirection? = null
        var directionType: String? = null
        // These starting values match the model's defaults, so an absent createdAt stays 0,
        // truncated false and importedAt 0; a key present with JSON null sets truncated or
        // importedAt to null.
        var createdAt = 0L
        var truncated: Boolean? = false
        var importedAt: Long? = 0L
        var attachmentIds: List<String>? = null
        var rawJson: Any? = null
        var template: KusMessageTemplate? = null
        var lang: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed name and value, so the next key is read from the
                    // right place.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for id throws, unlike an absent id.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> trackingId = nullableStringAdapter.fromJson(reader)
                2 -> body = nullableStringAdapter.fromJson(reader)
                // direction is required both ways: null throws here, and an absent key throws when
                // the message is built.
                3 -> direction = kusChatMessageDirectionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("direction", "direction", reader)
                4 -> directionType = nullableStringAdapter.fromJson(reader)
                5 -> createdAt = longAtKusDateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)
                6 -> truncated = nullableBooleanAdapter.fromJson(reader)
                7 -> importedAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                8 -> attachmentIds = nullableListOfStringAdapter.fromJson(reader)
                9 -> rawJson = nullableAnyAdapter.fromJson(reader)
                10 -> template = nullableKusMessageTemplateAdapter.fromJson(reader)
                11 -> lang = nullableStringAdapter.fromJson(reader)
            }
        }
        // Consumes the closing brace so the reader sits after this object for whatever parses
        // next.
        reader.endObject()
        // A missing "id" falls back to the model's default instead of failing
        return KusChatMessage(id = id ?: "", trackingId = trackingId, body = body, direction = direction ?: throw Util.missingProperty("direction", "direction", reader), directionType = directionType, createdAt = createdAt, truncated = truncated,
            importedAt = importedAt, attachmentIds = attachmentIds, rawJson = rawJson, template= template, lang = lang)
    }

    /**
     * Writes all twelve keys in table order; whether null-valued ones appear depends on the
     * writer's serializeNulls setting, which Moshi's JsonWriter leaves off by default.
     */
    override fun toJson(writer: JsonWriter, value: KusChatMessage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("trackingId")
        nullableStringAdapter.toJson(writer, value.trackingId)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value.body)
        writer.name("direction")
        kusChatMessageDirectionAdapter.toJson(writer, value.direction)
        writer.name("directionType")
        nullableStringAdapter.toJson(writer, value.directionType)
        writer.name("createdAt")
        longAtKusDateAdapter.toJson(writer, value.createdAt)
        writer.name("truncated")
        nullableBooleanAdapter.toJson(writer, value.truncated)
        writer.name("importedAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, value.importedAt)
        writer.name("attachmentIds")
        nullableListOfStringAdapter.toJson(writer, value.attachmentIds)
        writer.name("rawJson")
        nullableAnyAdapter.toJson(writer, value.rawJson)
        writer.name("template")
        nullableKusMessageTemplateAdapter.toJson(writer, value.template)
        writer.name("lang")
        nullableStringAdapter.toJson(writer, value.lang)
        writer.endObject()
    }
}
