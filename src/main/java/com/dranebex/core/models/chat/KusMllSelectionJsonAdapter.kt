/*
 * Reads and writes KusMllSelection as a JSON object with the keys fullPath and displayName, and
 * skips unknown keys. Both constructor parameters have defaults, so fromJson clears a mask bit for
 * each key it reads. It uses the plain constructor only when both keys were present. Otherwise it
 * fills the missing fields through the reflective default-filling constructor, which is cached
 * after the first lookup.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusMllSelectionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusMllSelection>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fullPath", "displayName")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fullPath")
    @Volatile
    private var constructorRef: Constructor<KusMllSelection>? = null

    override fun toString(): String = buildString(37) {
                append("GeneratedJsonAdapter(").append("KusMllSelection").append(')')
            }

    override fun fromJson(reader: JsonReader): KusMllSelection {
        var fullPath: String? = null
        var displayName: String? = null
        // Bit 0 stands for fullPath and bit 1 for displayName; a set bit means use the default
        // empty string.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a key throws, unlike a missing key, which falls back to the
                    // default.
                    fullPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fullPath"
                            , "fullPath", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName"
                            , "displayName", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both bits are cleared: -1 with bits 0 and 1 removed is 0xfffffffc, so neither field is
        // null here.
        if (mask0 == 0xfffffffc.toInt()) {
            return KusMllSelection(
                fullPath = fullPath!!,
                displayName = displayName!!
            )
        } else {
            // Example: with only fullPath present the mask stays at 0xfffffffe, so displayName is
            // passed as null and becomes an empty string.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<KusMllSelection> = this.constructorRef ?:
                KusMllSelection::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            return localConstructor.newInstance(
                fullPath,
                displayName,
                mask0,
                null
            )
        }
    }

    /**
     * Both keys are always written, even when they hold empty strings.
     */
    override fun toJson(writer: JsonWriter, value_: KusMllSelection?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fullPath")
        stringAdapter.toJson(writer, value_.fullPath)
        writer.name("displayName")
        stringAdapter.toJson(writer, value_.displayName)
        writer.endObject()
    }
}
