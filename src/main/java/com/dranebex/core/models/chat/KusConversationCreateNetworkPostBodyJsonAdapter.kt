/*
 * Converts KusConversationCreateNetworkPostBody to and from a JSON object with the keys title,
 * assistant, brand and custom, using one delegate adapter for each value type. fromJson reads the
 * keys in any order and skips unknown ones. It records in a bit mask which fields that have
 * defaults appeared. It then calls either the plain constructor or a reflective constructor that
 * applies defaults, caching the latter in constructorRef. toJson writes the four keys in a fixed
 * order.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusConversationCreateNetworkPostBodyJsonAdapter(
    moshi: Moshi
): JsonAdapter<KusConversationCreateNetworkPostBody>() {
    /**
     * Position in this list is what selectName returns, so the when branches 0 to 3 below depend
     * on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "assistant",
            "brand", "custom")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            setOf(), "title")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, setOf(), "assistant")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
                Any::class.java), setOf(), "custom")

    @Volatile
    private var constructorRef: Constructor<KusConversationCreateNetworkPostBody>? = null

    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("KusConversationCreateNetworkPostBody")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): KusConversationCreateNetworkPostBody {
        var title: String? = null
        var assistant: String? = null
        var brand: String? = null
        var custom: Map<String, Any>? = null
        // Starts with every bit set. Bits 1, 2 and 3 are cleared when assistant, brand or custom
        // is read. Bit 0, for title, is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = stringAdapter.fromJson(reader)
                    // An explicit JSON null for title fails here. An absent title fails later with
                    // missingProperty.
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }
                1 -> {
                    assistant = nullableStringAdapter.fromJson(reader)
                    // The key's presence clears the bit even when its value is null, so null is
                    // passed instead of the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    brand = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    custom = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When all three optional keys were seen, the mask is 0xfffffff1. Example: with only title
        // and brand present, the mask is 0xfffffffb, bits 1 and 3 stay set, and the else branch
        // fills assistant and custom from their defaults.
        if (mask0 == 0xfffffff1.toInt()) {
            return KusConversationCreateNetworkPostBody(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                assistant = assistant,
                brand = brand,
                custom = custom
            )
        } else {
            // This constructor takes the mask and a marker, and fills each parameter whose bit is
            // still set from its default. It is looked up on first need and stored for later
            // calls.
            val localConstructor: Constructor<KusConversationCreateNetworkPostBody> =
                this.constructorRef ?:
                KusConversationCreateNetworkPostBody::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                        Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            return localConstructor.newInstance(
                title ?: throw Util.missingProperty("title", "title", reader),
                assistant,
                brand,
                custom,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KusConversationCreateNetworkPostBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("assistant")
        nullableStringAdapter.toJson(writer, value_.assistant)
        writer.name("brand")
        nullableStringAdapter.toJson(writer, value_.brand)
        writer.name("custom")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.custom)
        writer.endObject()
    }
}
