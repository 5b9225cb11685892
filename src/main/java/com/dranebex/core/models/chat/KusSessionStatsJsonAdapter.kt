/*
 * Converts KusSessionStats to and from JSON, handing each property to a sub-adapter fetched from
 * Moshi once, at construction. fromJson matches names through a prebuilt options table and skips
 * unknown ones. It also records in a bit mask which defaulted parameters, id and rawJson, were
 * seen. If either is missing, it calls the data class's synthetic defaults constructor, which is
 * found by reflection and cached. toJson writes the four properties in a fixed order.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class KusSessionStatsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusSessionStats>() {
    /**
     * Index order matters: selectName returns 0 for id through 3 for sessionsWithUnreads, and
     * these indexes must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "rawJson",
        "totalUnreadCount",
        "sessionsWithUnreads")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "rawJson")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "totalUnreadCount")

    private val nullableMapOfStringIntAdapter: JsonAdapter<Map<String, Int>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        Int::class.javaObjectType), emptySet(), "sessionsWithUnreads")

    @Volatile
    private var constructorRef: Constructor<KusSessionStats>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("KusSessionStats").append(')')
    }

    override fun fromJson(reader: JsonReader): KusSessionStats {
        var id: String? = null
        var rawJson: String? = null
        var totalUnreadCount: Int? = null
        var sessionsWithUnreads: Map<String, Int>? = null
        // All bits start set; reading id clears bit 0 and reading rawJson clears bit 1.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present but null id throws here; only an absent id can fall back to its
                    // default.
                    id = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    rawJson = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                // These have no defaults, so they take no mask bit and stay null when absent.
                2 -> totalUnreadCount = nullableIntAdapter.fromJson(reader)
                3 -> sessionsWithUnreads = nullableMapOfStringIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, meaning both were read. If only id was read,
        // the mask is 0xfffffffe and the reflective path runs.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return KusSessionStats(
                id!!,
                rawJson,
                totalUnreadCount,
                sessionsWithUnreads
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<KusSessionStats> =
                this.constructorRef ?:
                    KusSessionStats::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaObjectType,
                    Map::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Set mask bits tell the synthetic constructor which arguments to replace with
            // defaults, so a null id passed here is ignored; the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(id, rawJson, totalUnreadCount, sessionsWithUnreads,
                mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: KusSessionStats?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("rawJson")
        nullableStringAdapter.toJson(writer, value_.rawJson)
        writer.name("totalUnreadCount")
        nullableIntAdapter.toJson(writer, value_.totalUnreadCount)
        writer.name("sessionsWithUnreads")
        nullableMapOfStringIntAdapter.toJson(writer, value_.sessionsWithUnreads)
        writer.endObject()
    }
}
