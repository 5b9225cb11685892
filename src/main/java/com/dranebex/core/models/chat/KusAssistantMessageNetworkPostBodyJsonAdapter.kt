/*
 * Converts KusAssistantMessageNetworkPostBody to and from JSON objects with Moshi, handing each
 * field to an adapter obtained from the Moshi instance at construction. fromJson reads the nine
 * known keys in any order and records in a bit mask which optional fields appeared. It then calls
 * either the primary constructor or the defaults-filling constructor, which is found once by
 * reflection and cached. session and body are required non-null strings in both directions, while
 * the other seven fields may be null or absent. toJson writes all nine names in a fixed order.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusAssistantMessageNetworkPostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusAssistantMessageNetworkPostBody>() {
    /**
     * selectName returns an index into this list, so the when branches in fromJson depend on this
     * exact order.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("assistant", "dialog", "node", "initialMessages", "session",
            "body", "lastDeflection", "payload", "attachments")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "assistant")

    private val nullableListOfAnyAdapter: JsonAdapter<List<Any>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java),
            emptySet(), "initialMessages")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "session")

    private val nullableKusKbLastDeflectionDataAdapter: JsonAdapter<KusKbLastDeflectionData?> =
            moshi.adapter(KusKbLastDeflectionData::class.java, emptySet(), "lastDeflection")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "attachments")

    @Volatile
    private var constructorRef: Constructor<KusAssistantMessageNetworkPostBody>? = null

    override fun toString(): String = buildString(56) {
            append("GeneratedJsonAdapter(").append("KusAssistantMessageNetworkPostBody")
            append(')') }

    override fun fromJson(reader: JsonReader): KusAssistantMessageNetworkPostBody {
        reader.beginObject()
        var assistant: String? = null
        var dialog: String? = null
        var node: String? = null
        var initialMessages: List<Any>? = null
        var session: String? = null
        var body: String? = null
        var lastDeflection: KusKbLastDeflectionData? = null
        var payload: String? = null
        var attachments: List<String>? = null
        // Starts with all bits set, and reading optional field i clears bit i (assistant is bit 0,
        // attachments is bit 8). Bits 4 and 5 belong to session and body and are never cleared,
        // since those keys must always be present.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so null is passed to the
                    // constructor instead of the default, and a repeated key overwrites the
                    // earlier value.
                    assistant = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    dialog = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    node = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    initialMessages = nullableListOfAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    // Unlike the optional fields, a JSON null here throws immediately instead of
                    // being stored.
                    session = stringAdapter.fromJson(reader)
                    if (session == null) {
                        throw Util.unexpectedNull("session", "session", reader)
                    }
                }
                5 -> {
                    body = stringAdapter.fromJson(reader)
                    if (body == null) {
                        throw Util.unexpectedNull("body", "body", reader)
                    }
                }
                6 -> {
                    lastDeflection = nullableKusKbLastDeflectionDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    payload = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    attachments = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffe30 is the mask with bits 0-3 and 6-8 cleared and bits 4 and 5 still set, which
        // means every optional key was present, so the plain constructor can take every value as
        // read.
        if (mask0 == 0xfffffe30.toInt()) {
            if (session == null) {
                throw Util.missingProperty("session", "session", reader)
            }
            if (body == null) {
                throw Util.missingProperty("body", "body", reader)
            }

            return KusAssistantMessageNetworkPostBody(
                assistant,
                dialog,
                node,
                initialMessages,
                session,
                body,
                lastDeflection,
                payload,
                attachments
            )
        } else {
            // Any absent optional key leaves its bit set; for example, omitting only assistant
            // gives 0xfffffe31. The mask is passed to the constructor so that set bits take their
            // declared defaults, and the trailing null fills the marker parameter.
            @Suppress("UNCHECKED_CAST") run {
                val localConstructor = constructorRef
                val localCtor = localConstructor
                    ?: KusAssistantMessageNetworkPostBody::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    KusKbLastDeflectionData::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType!!,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            )
                    .also { constructorRef = it }
                // session and body are checked while the arguments are built, so a missing
                // required key throws before reflection creates the object.
                return localCtor.newInstance(
                    assistant,
                    dialog,
                    node,
                    initialMessages,
                    session
                            ?: throw Util.missingProperty("session", "session", reader),
                    body ?: throw Util.missingProperty("body", "body", reader),
                    lastDeflection,
                    payload,
                    attachments,
                    mask0,
                    null
                )
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: KusAssistantMessageNetworkPostBody?) {
        // A null value is rejected; wrapping the adapter with nullSafe() makes a null write JSON
        // null instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field name is written in the same order as options, and nullable fields are handed
        // to their adapters even when they are null.
        writer.beginObject()
        writer.name("assistant")
        nullableStringAdapter.toJson(writer, value.assistant)
        writer.name("dialog")
        nullableStringAdapter.toJson(writer, value.dialog)
        writer.name("node")
        nullableStringAdapter.toJson(writer, value.node)
        writer.name("initialMessages")
        nullableListOfAnyAdapter.toJson(writer, value.initialMessages)
        writer.name("session")
        stringAdapter.toJson(writer, value.session)
        writer.name("body")
        stringAdapter.toJson(writer, value.body)
        writer.name("lastDeflection")
        nullableKusKbLastDeflectionDataAdapter.toJson(writer, value.lastDeflection)
        writer.name("payload")
        nullableStringAdapter.toJson(writer, value.payload)
        writer.name("attachments")
        nullableListOfStringAdapter.toJson(writer, value.attachments)
        writer.endObject()
    }
}
