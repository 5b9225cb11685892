/*
 * Reads and writes KusPubNubAuthBody with Moshi. fromJson records in a bit mask which of the two
 * fields appeared, so absent fields get the data class defaults. toJson always writes both
 * booleans.
 */
package com.dranebex.core.network.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class KusPubNubAuthBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusPubNubAuthBody>() {

    private val options: JsonReader.Options = JsonReader.Options.of("authOrgKeysets",
        "authVerified")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "authOrgKeysets")

    @Volatile
    private var constructorRef: Constructor<KusPubNubAuthBody>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("KusPubNubAuthBody").append(')')
    }

    override fun fromJson(reader: JsonReader): KusPubNubAuthBody {
        var authOrgKeysets: Boolean? = false
        // Every bit starts set, and a field's bit is cleared once that field is read. Any bit
        // still set tells the constructor to use that field's default.
        var mask0 = -1
        var authVerified: Boolean? = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null fails the read with an exception instead of falling back to
                    // false.
                    authOrgKeysets = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("authOrgKeysets", "authOrgKeysets", reader)
                    // $mask = $mask and (1 shl 0).inv()
                    mask0 = mask0 and -2
                }

                1 -> {
                    authVerified = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("authVerified", "authVerified", reader)
                    // $mask = $mask and (1 shl 1).inv()
                    mask0 = mask0 and -3
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With both fields read, -1 and -2 and -3 gives -4, so the plain constructor is used. If
        // only authVerified came, the mask is -3, and bit 0 keeps authOrgKeysets at its default.
        return if (mask0 == -4) {
            KusPubNubAuthBody(
                authOrgKeysets = authOrgKeysets!!,
                authVerified = authVerified!!
            )
        } else {
            val localConstructor = this.constructorRef ?:
            KusPubNubAuthBody::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter that the default-argument constructor
            // requires.
            localConstructor.newInstance(
                authOrgKeysets,
                authVerified,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KusPubNubAuthBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("authOrgKeysets")
        booleanAdapter.toJson(writer, value_.authOrgKeysets)
        writer.name("authVerified")
        booleanAdapter.toJson(writer, value_.authVerified)
        writer.endObject()
    }
}
