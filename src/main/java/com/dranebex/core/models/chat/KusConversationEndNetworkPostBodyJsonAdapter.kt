/*
 * Converts KusConversationEndNetworkPostBody to and from a JSON object with the keys "locked" and
 * "lockReason" using Moshi. fromJson records in a bit mask whether "locked" appeared. If it did,
 * it calls the primary constructor. Otherwise it finds the defaulting constructor by reflection
 * and passes it the mask, so the class supplies locked itself. "lockReason" is required on both
 * paths, and an explicit JSON null for either key throws.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class KusConversationEndNetworkPostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusConversationEndNetworkPostBody>() {
    /**
     * Positions here are the selectName results that fromJson switches on: 0 is "locked", 1 is
     * "lockReason", and -1 is any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("locked", "lockReason")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "locked")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "lockReason")

    /**
     * Looked up on the first read that needs defaults and reused after that; volatile so other
     * threads see the cached handle, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<KusConversationEndNetworkPostBody>? = null

    override fun toString(): String =
        buildString(55) {
            append("GeneratedJsonAdapter(").append("KusConversationEndNetworkPostBody")
            append(')')
        }

    override fun fromJson(reader: JsonReader): KusConversationEndNetworkPostBody {
        var locked: Boolean? = false
        var lockReason: String? = null
        // All 32 bits start set. Clearing bit 0 marks that "locked" was read, so JSON with
        // "locked" ends at 0xFFFFFFFE and JSON without it stays at -1.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their whole value, so extra fields in
                    // the input don't stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    locked = booleanAdapter.fromJson(reader)
                    if (locked == null) {
                        throw Util.unexpectedNull("locked", "locked", reader)
                    }
                    mask = mask and (1 shl 0).inv()
                }

                1 -> {
                    lockReason = stringAdapter.fromJson(reader)
                    if (lockReason == null) {
                        throw Util.unexpectedNull("lockReason", "lockReason", reader)
                    }
                }
            }
        }
        reader.endObject()
        // True only when "locked" was present. locked!! is then sound because bit 0 is cleared
        // only after the null check above.
        if (mask == 0xFFFFFFFE.toInt()) {
            return KusConversationEndNetworkPostBody(
                locked = locked!!,
                lockReason = lockReason ?: throw Util.missingProperty(
                    "lockReason",
                    "lockReason",
                    reader
                ),
            )
        } else {
            val localConstructor: Constructor<KusConversationEndNetworkPostBody> =
                this.constructorRef ?: KusConversationEndNetworkPostBody::class.java.getDeclaredConstructor(
                    Boolean::class.java,
                    String::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // Bit 0 is still set here, which tells the defaulting constructor to ignore the
            // placeholder false and use the class default for locked.
            return localConstructor.newInstance(
                locked,
                lockReason ?: throw Util.missingProperty("lockReason", "lockReason", reader),
                mask,
                /* DefaultConstructorMarker = */ null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, body: KusConversationEndNetworkPostBody?) {
        // Null is refused rather than written; callers that need null output wrap this adapter
        // with nullSafe().
        if (body == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locked")
        booleanAdapter.toJson(writer, body.locked)
        writer.name("lockReason")
        stringAdapter.toJson(writer, body.lockReason)
        writer.endObject()
    }
}
