/*
 * Converts KusAssistant to and from a JSON object with Moshi. fromJson gathers six known keys into
 * locals and uses an int bit mask to track which defaultable fields were actually present. When
 * all of them were present, it calls the constructor directly. Otherwise it falls back to a
 * constructor looked up by reflection, which fills the missing fields from their declared
 * defaults. toJson writes all six keys in a fixed order.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusAssistantJsonAdapter(moshi: Moshi) : JsonAdapter<KusAssistant>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "rawJson", "name", "publicName", "avatarUrl", "messages")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "rawJson")

    private val listOfKusChatMessageAdapter: JsonAdapter<List<KusChatMessage>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KusChatMessage::class.java),
            emptySet(), "messages")

    @Volatile
    private var constructorRef: Constructor<KusAssistant>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("KusAssistant").append(')')
    }

    override fun fromJson(reader: JsonReader): KusAssistant {
        var id: String? = null
        var rawJson: String? = null
        var name: String? = null
        var publicName: String? = null
        var avatarUrl: String? = null
        var messages: List<KusChatMessage>? = null
        // The mask starts with every bit set. A bit still set at the end tells the defaults
        // constructor to use the declared default for that parameter position. id clears bit 0,
        // rawJson clears bit 1 and messages clears bit 7.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // A JSON null for id or messages throws, but an absent key does not: its bit
                    // stays set and the default applies.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    rawJson = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> name = nullableStringAdapter.fromJson(reader)
                3 -> publicName = nullableStringAdapter.fromJson(reader)
                4 -> avatarUrl = nullableStringAdapter.fromJson(reader)
                5 -> {
                    messages = listOfKusChatMessageAdapter.fromJson(reader)
                    if (messages == null) {
                        throw Util.unexpectedNull("messages", "messages", reader)
                    }
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff7c is -1 with bits 0, 1 and 7 cleared, meaning id, rawJson and messages were all
        // present. With only id and messages the mask is 0xffffff7e, so this check fails and
        // rawJson takes its default.
        if (mask0 == 0xffffff7c.toInt()) {
            return KusAssistant(id as String, rawJson, name, publicName, avatarUrl,
                messages = messages as List<KusChatMessage>)
        }
        // The signature is the eight parameters plus the int mask and the marker type. Positions 5
        // and 6 receive null with their bits left set, so they always take their defaults.
        val localConstructor: Constructor<KusAssistant> = constructorRef ?:
                KusAssistant::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java,
            String::class.java, String::class.java, List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also{ constructorRef = it }
        return localConstructor.newInstance(
            id, rawJson, name, publicName, avatarUrl,
            null, null, messages,
            mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value_: KusAssistant?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("rawJson")
        nullableStringAdapter.toJson(writer, value_.rawJson)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("publicName")
        nullableStringAdapter.toJson(writer, value_.publicName)
        writer.name("avatarUrl")
        nullableStringAdapter.toJson(writer, value_.avatarUrl)
        writer.name("messages")
        listOfKusChatMessageAdapter.toJson(writer, value_.messages)
        writer.endObject()
    }
}
