/*
 * Decodes and encodes KusMessageAction as a JSON object with the keys displayText, value and
 * valueType, and skips unknown keys. fromJson reads the keys in any order into local variables. It
 * tracks in a bit mask which defaulted constructor parameters were absent. When valueType was
 * present it calls the ordinary constructor; otherwise it calls, through reflection, the
 * constructor that takes a mask and fills in defaults, and caches that constructor for later
 * calls. toJson always writes all three keys in the same order.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusMessageActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusMessageAction>() {
    /**
     * The key order sets the indexes that selectName returns: 0, 1 and 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("displayText", "value",
            "valueType")
    /**
     * One String adapter from the given Moshi instance serves all three keys.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "displayText")
    /**
     * Caches the reflective constructor; it is volatile so a value stored by one thread is seen by
     * others.
     */
    @Volatile
    private var constructorRef: Constructor<KusMessageAction>? = null

    override fun toString(): String = buildString(38) {
                    append("GeneratedJsonAdapter(").append("KusMessageAction").append(')')
                }

    override fun fromJson(reader: JsonReader): KusMessageAction {
        var displayText: String? = null
        var value: String? = null
        var valueType: String? = null
        // Each set bit marks a parameter that should take its default. Only bit 2, for valueType,
        // matters here, so reading valueType clears it: -1 becomes 0xfffffffb.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here, while a missing key fails later, at the
                    // constructor call. A repeated key overwrites the earlier value.
                    displayText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayText",
                            "displayText", reader)
                }
                1 -> {
                    value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                            "value", reader)
                }
                2 -> {
                    valueType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valueType",
                            "valueType", reader)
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
        // Every defaulted parameter was supplied, so the plain constructor works and valueType
        // cannot be null.
        if (mask0 == 0xfffffffb.toInt()) {
            return KusMessageAction(
                displayText = displayText ?: throw Util.missingProperty("displayText", "displayText", reader),
                value = value ?: throw Util.missingProperty("value__", "value", reader),
                valueType = valueType!!
            )
        } else {
            // valueType was absent, so it is passed as null, and the mask, with bit 2 still set,
            // tells the constructor to use "text" instead.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<KusMessageAction> = this.constructorRef ?:
                KusMessageAction::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            return localConstructor.newInstance(
                displayText ?: throw Util.missingProperty("displayText", "displayText", reader),
                value ?: throw Util.missingProperty("value__", "value", reader),
                valueType,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KusMessageAction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("displayText")
        stringAdapter.toJson(writer, value_.displayText)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.name("valueType")
        stringAdapter.toJson(writer, value_.valueType)
        writer.endObject()
    }
}
