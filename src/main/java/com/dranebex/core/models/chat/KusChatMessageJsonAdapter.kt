package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusDate
import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import com.squareup.moshi.z_2
import of.c_2

class KusChatMessageJsonAdapter(moshi: v_2) : h_2<KusChatMessage>() {
    override fun toString(): String = "GeneratedJsonAdapter(KusChatMessage)"

    /**
     * The position of each name is the branch index in fromJson, from 0 for "id" to 11 for "lang".
     * Add or reorder a field here only together with its branch.
     */
    private val options: m_2.b_2 = m_2.b_2.a("id", "trackingId", "body", "direction", "directionType", "createdAt", "truncated", "importedAt", "attachmentIds", "rawJson", "template", "lang")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, emptySet(), "trackingId")

    private val kusChatMessageDirectionAdapter: h_2<KusChatMessageDirection> = moshi.f(KusChatMessageDirection::class.java, emptySet(), "direction")

    /**
     * The KusDate qualifier picks the adapter registered for that annotation, so a plain Long
     * adapter would not convert createdAt the same way.
     */
    private val longAtKusDateAdapter: h_2<Long> = moshi.f(Long::class.java, setOf(KusDate()), "createdAt")

    private val nullableBooleanAdapter: h_2<Boolean?> = moshi.f(Boolean::class.javaObjectType, emptySet(), "truncated")

    private val nullableLongAtKusOptionalDateAdapter: h_2<Long?> = moshi.f(Long::class.javaObjectType, setOf(KusOptionalDate()), "importedAt")

    private val nullableListOfStringAdapter: h_2<List<String>?> = moshi.f(z_2.j(List::class.java, String::class.java), emptySet(), "attachmentIds")

    private val nullableAnyAdapter: h_2<Any?> = moshi.f(Any::class.java, emptySet(), "rawJson")

    private val nullableKusMessageTemplateAdapter: h_2<KusMessageTemplate?> = moshi.f(KusMessageTemplate::class.java, emptySet(), "template")

    override fun fromJson(reader: m_2): KusChatMessage {
        reader.b()
        var id: String? = null
        var trackingId: String? = null
        var body: String? = null
        var direction: KusChatMessageDirection? = null
        var directionType: String? = null
        var createdAt = 0L
        // These start at the model's defaults, so an absent key gives the same value as the
        // constructor. An explicit JSON null still yields null.
        var truncated: Boolean? = false
        var importedAt: Long? = 0L
        var attachmentIds: List<String>? = null
        var rawJson: Any? = null
        var template: KusMessageTemplate? = null
        var lang: String? = null
        while (reader.k()) {
            when (reader.d1(options)) {
                -1 -> {
                    reader.h1()
                    reader.i1()
                }
                // An explicit null is rejected for id, direction and createdAt. An absent
                // createdAt stays 0.
                0 -> id = stringAdapter.fromJson(reader) ?: throw c_2.w("id", "id", reader)
                1 -> trackingId = nullableStringAdapter.fromJson(reader)
                2 -> body = nullableStringAdapter.fromJson(reader)
                3 -> direction = kusChatMessageDirectionAdapter.fromJson(reader) ?: throw c_2.w("direction", "direction", reader)
                4 -> directionType = nullableStringAdapter.fromJson(reader)
                5 -> createdAt = longAtKusDateAdapter.fromJson(reader) ?: throw c_2.w("createdAt", "createdAt", reader)
                6 -> truncated = nullableBooleanAdapter.fromJson(reader)
                7 -> importedAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                8 -> attachmentIds = nullableListOfStringAdapter.fromJson(reader)
                9 -> rawJson = nullableAnyAdapter.fromJson(reader)
                10 -> template = nullableKusMessageTemplateAdapter.fromJson(reader)
                11 -> lang = nullableStringAdapter.fromJson(reader)
            }
        }
        // Of all the keys, only a missing "direction" fails the parse, because the model gives it
        // no default.
        reader.h()
        // A missing "id" falls back to the model's default instead of failing
        return KusChatMessage(id = id ?: "", trackingId = trackingId, body = body, direction = direction ?: throw c_2.o("direction", "direction", reader), directionType = directionType, createdAt = createdAt, truncated = truncated,
            importedAt = importedAt, attachmentIds = attachmentIds, rawJson = rawJson, template= template, lang = lang)
    }

    override fun toJson(writer: s_2, value: KusChatMessage?) {
        if (value == null) {
            // Writing a null message needs the nullSafe wrapper. Nullable fields are still
            // written, with null values.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every non-transient field is written, always in the same order as the name list.
        writer.e()
        writer.x0("id")
        stringAdapter.toJson(writer, value.id)
        writer.x0("trackingId")
        nullableStringAdapter.toJson(writer, value.trackingId)
        writer.x0("body")
        nullableStringAdapter.toJson(writer, value.body)
        writer.x0("direction")
        kusChatMessageDirectionAdapter.toJson(writer, value.direction)
        writer.x0("directionType")
        nullableStringAdapter.toJson(writer, value.directionType)
        writer.x0("createdAt")
        longAtKusDateAdapter.toJson(writer, value.createdAt)
        writer.x0("truncated")
        nullableBooleanAdapter.toJson(writer, value.truncated)
        writer.x0("importedAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, value.importedAt)
        writer.x0("attachmentIds")
        nullableListOfStringAdapter.toJson(writer, value.attachmentIds)
        writer.x0("rawJson")
        nullableAnyAdapter.toJson(writer, value.rawJson)
        writer.x0("template")
        nullableKusMessageTemplateAdapter.toJson(writer, value.template)
        writer.x0("lang")
        nullableStringAdapter.toJson(writer, value.lang)
        writer.m()
    }
}
