/*
 * Reads and writes KusConversationCsat as a JSON object with the keys id, status and submittedAt.
 * Each value is delegated to an adapter for its type, and submittedAt goes through the Long
 * adapter qualified by KusOptionalDate. fromJson tracks only submittedAt in its bit mask, because
 * it is the one parameter with a default. It then picks between the plain constructor and a cached
 * reflective one that applies that default. An absent id or status stays null without error.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusConversationCsatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusConversationCsat>() {
    /**
     * The order fixes the values 0, 1 and 2 that selectName returns to the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "status", "submittedAt")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, setOf(), "id")

    private val nullableKusCsatStatusAdapter: JsonAdapter<KusCsatStatus?> =
            moshi.adapter(KusCsatStatus::class.java, setOf(), "status")

    private val nullableLongAtKusOptionalDateAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, setOf(
        KusOptionalDate()
            ), "submittedAt")

    @Volatile
    private var constructorRef: Constructor<KusConversationCsat>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("KusConversationCsat").append(')')
    }

    override fun fromJson(reader: JsonReader): KusConversationCsat {
        var id: String? = null
        var status: KusCsatStatus? = null
        var submittedAt: Long? = null
        // Bit 2 stands for submittedAt, the third constructor parameter. If it stays set, the key
        // never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> status = nullableKusCsatStatusAdapter.fromJson(reader)
                2 -> {
                    submittedAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key was present, even with a null value, the mask is 0xfffffffb and the plain
        // constructor receives that value. If the key was absent, the mask stays -1, the else
        // branch runs and submittedAt becomes 0L.
        return if (mask0 == 0xfffffffb.toInt()) {
            KusConversationCsat(
                    id = id,
                    status = status,
                    submittedAt = submittedAt
            )
        } else {
            // Looked up lazily and kept in the volatile constructorRef, so later calls skip the
            // lookup. The trailing null fills the marker parameter.
            val localConstructor: Constructor<KusConversationCsat> = this.constructorRef ?:
            KusConversationCsat::class.java.getDeclaredConstructor(String::class.java,
                    KusCsatStatus::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            localConstructor.newInstance(
                    id,
                    status,
                    submittedAt,
                    mask0,
                    null
            )
        }
    }

    /**
     * Always writes all three names and hands nulls to the delegate adapters.
     */
    override fun toJson(writer: JsonWriter, value_: KusConversationCsat?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("status")
        nullableKusCsatStatusAdapter.toJson(writer, value_.status)
        writer.name("submittedAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, value_.submittedAt)
        writer.endObject()
    }
}
