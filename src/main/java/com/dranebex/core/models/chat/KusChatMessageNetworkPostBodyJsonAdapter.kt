/*
 * Converts KusChatMessageNetworkPostBody to and from JSON with Moshi, handing each field to a
 * per-type adapter obtained from the Moshi instance at construction. Reading matches names against
 * a fixed options table and records in a bit mask which defaulted properties appeared. It then
 * builds the object through the primary constructor, or, when a default is needed, through
 * Kotlin's default-argument constructor found by reflection and cached. Writing emits all five
 * names in a fixed order.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusChatMessageNetworkPostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusChatMessageNetworkPostBody>() {
    /**
     * The position of each name here is the branch number in fromJson's when, so reordering must
     * keep both in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("session",
            "body", "payload", "lastDeflection", "attachments")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "session")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "body")

    private val nullableKusKbLastDeflectionDataAdapter:
            JsonAdapter<KusKbLastDeflectionData?> = moshi.adapter(KusKbLastDeflectionData::class.java,
            emptySet(), "lastDeflection")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "attachments")

    @Volatile
    private var constructorRef: Constructor<KusChatMessageNetworkPostBody>? = null

    override fun toString(): String =
            "GeneratedJsonAdapter(KusChatMessageNetworkPostBody)"

    override fun fromJson(reader: JsonReader): KusChatMessageNetworkPostBody {
        var session: String? = null
        var body: String? = null
        var payload: String? = null
        var lastDeflection: KusKbLastDeflectionData? = null
        var attachments: List<String>? = null
        // Bit i set means parameter i is absent and takes its default; it starts at -1 (all bits
        // set), and only bits 3 and 4 are ever cleared.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names and their values are skipped, so extra fields are ignored
                    // rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                // A session that reads as null is an error here; a session that is absent entirely
                // is caught later by missingProperty.
                0 -> session = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("session",
                        "session", reader)
                // body and payload have no defaults, so they need no mask bit; if absent they stay
                // null.
                1 -> body = nullableStringAdapter.fromJson(reader)
                2 -> payload = nullableStringAdapter.fromJson(reader)
                3 -> {
                    lastDeflection = nullableKusKbLastDeflectionDataAdapter.fromJson(reader)
                    // Clears bit 3 (0x8), marking lastDeflection as supplied even when its JSON
                    // value is null.
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    attachments = nullableListOfStringAdapter.fromJson(reader)
                    // Clears bit 4 (0x10) for attachments, the fifth constructor parameter.
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // All defaulted properties were present, so the primary constructor can be used directly
        if (mask0 == 0xffffffe7.toInt()) {
            // 0xffffffe7 is -1 with bits 3 and 4 cleared: when both fields are present, -1 & ~0x8
            // & ~0x10 gives 0xffffffe7, so no default is needed.
            return KusChatMessageNetworkPostBody(
                    session = session ?: throw Util.missingProperty("session", "session", reader),
                    body = body,
                    payload = payload,
                    lastDeflection = lastDeflection,
                    attachments = attachments
            )
        }
        // The parameter list mirrors the five properties, followed by the int mask and the marker
        // type that Kotlin's default-argument constructors take.
        val localConstructorRef = constructorRef ?:
                KusChatMessageNetworkPostBody::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, KusKbLastDeflectionData::class.java,
                        List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // If only attachments was present, mask0 is 0xffffffef: bit 3 stays set, so lastDeflection
        // gets its default while attachments keeps the parsed list; the trailing null fills the
        // marker slot.
        return localConstructorRef.newInstance(
                session ?: throw Util.missingProperty("session", "session", reader),
                body,
                payload,
                lastDeflection,
                attachments,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: KusChatMessageNetworkPostBody?) {
        // Null is rejected rather than written as JSON null; callers needing that wrap the adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        // All five names are written; whether a pair with a null value appears in the output
        // depends on the writer's serializeNulls setting.
        writer.name("session")
        stringAdapter.toJson(writer, value.session)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value.body)
        writer.name("payload")
        nullableStringAdapter.toJson(writer, value.payload)
        writer.name("lastDeflection")
        nullableKusKbLastDeflectionDataAdapter.toJson(writer, value.lastDeflection)
        writer.name("attachments")
        nullableListOfStringAdapter.toJson(writer, value.attachments)
        writer.endObject()
    }
}
