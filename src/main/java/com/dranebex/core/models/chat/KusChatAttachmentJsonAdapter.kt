/*
 * Converts KusChatAttachment to and from JSON with Moshi. fromJson reads the known keys into
 * nullable locals, then builds the object. A bitmask records which of the two defaulted
 * parameters, id and rawJson, appeared. When both appeared, the primary constructor is called.
 * Otherwise the cached synthetic default constructor is called so that Kotlin fills in the missing
 * defaults. The transient link is never read or written.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class KusChatAttachmentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<KusChatAttachment>() {
    /**
     * selectName returns the position of a key in this list, so the branches in fromJson must
     * follow this order. link is absent, so a link key is skipped as unknown.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "rawJson", "name", "createdAt", "updatedAt",
            "contentType", "contentLength")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "rawJson")

    /**
     * Both timestamps go through the adapter qualified with KusDate, while contentLength uses the
     * plain Long adapter.
     */
    private val longAtKusDateAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, setOf(KusDate()), "createdAt")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "contentLength")

    /**
     * Caches the default constructor found by reflection. If two threads race, each does the
     * lookup and stores its result, and either result works.
     */
    @Volatile
    private var constructorRef: Constructor<KusChatAttachment>? = null

    /**
     * The capacity is exactly the length of GeneratedJsonAdapter(KusChatAttachment): 21 + 17 + 1 =
     * 39 characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("KusChatAttachment").append(')')
    }

    override fun fromJson(reader: JsonReader): KusChatAttachment {
        var id: String? = null
        var rawJson: String? = null
        var name: String? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var contentType: String? = null
        var contentLength: Long? = null
        // Starts with every bit set. Bit 0 is cleared when id is read and bit 1 when rawJson is
        // read. Any bit still set tells the default constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for id throws here. An absent id instead keeps bit 0
                    // set and later becomes the empty string.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                            "id", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    rawJson = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                // Fields without defaults are not tracked in the mask. A repeated key overwrites
                // the earlier value.
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                3 -> createdAt = longAtKusDateAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("createdAt", "createdAt", reader)
                4 -> updatedAt = longAtKusDateAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                5 -> contentType = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("contentType", "contentType", reader)
                6 -> contentLength = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("contentLength", "contentLength", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has only bits 0 and 1 clear, meaning both id and rawJson were read, so id is
        // non-null here. A missing required field throws missingProperty in either branch.
        if (mask0 == 0xfffffffc.toInt()) {
            return KusChatAttachment(
                id = id as String,
                rawJson = rawJson,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt",
                        reader),
                updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt",
                        reader),
                contentType = contentType ?: throw Util.missingProperty("contentType",
                        "contentType", reader),
                contentLength = contentLength ?: throw Util.missingProperty("contentLength",
                        "contentLength", reader)
            )
        } else {
            // The signature lists the eight properties in declaration order, with primitive long
            // types. It then adds the Int mask and the DefaultConstructorMarker that Kotlin
            // appends to constructors with default arguments.
            val localConstructor: Constructor<KusChatAttachment> = this.constructorRef ?:
            KusChatAttachment::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    String::class.java, Long::class.javaPrimitiveType, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Example: JSON with rawJson but no id gives mask0 0xfffffffd, so id becomes the empty
            // string. link's bit is also still set, so link gets its default rather than the null
            // passed for it.
            return localConstructor.newInstance(
                id,
                rawJson,
                name ?: throw Util.missingProperty("name", "name", reader),
                createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
                contentType ?: throw Util.missingProperty("contentType", "contentType", reader),
                contentLength ?: throw Util.missingProperty("contentLength", "contentLength", reader),
                null, // Default parameter value;
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: KusChatAttachment?) {
        requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        // Every property except link is written, in the same order as the read options.
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("rawJson")
        nullableStringAdapter.toJson(writer, value.rawJson)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("createdAt")
        longAtKusDateAdapter.toJson(writer, value.createdAt)
        writer.name("updatedAt")
        longAtKusDateAdapter.toJson(writer, value.updatedAt)
        writer.name("contentType")
        stringAdapter.toJson(writer, value.contentType)
        writer.name("contentLength")
        longAdapter.toJson(writer, value.contentLength)
        writer.endObject()
    }
}
