/*
 * Converts KusCustomerDescribeAttributes to and from JSON objects through Moshi. fromJson reads
 * the four known keys and clears one bit per key in an int mask. If all four were seen, it calls
 * the public constructor. Otherwise Kotlin's defaults constructor, found by reflection once and
 * cached, fills the unseen keys.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class KusCustomerDescribeAttributesJsonAdapter(moshi: Moshi) :
    JsonAdapter<KusCustomerDescribeAttributes>() {

    @Volatile
    private var constructorRef: Constructor<KusCustomerDescribeAttributes>? = null

    /**
     * Index i here matches bit 1 shl i in the fromJson mask, so "custom" at index 3 clears the bit
     * worth 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "emails",
        "phones",
        "socials",
        "custom"
    )

    private val nullableListOfKusEmailAdapter: JsonAdapter<List<KusEmail>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KusEmail::class.java), emptySet(), "emails")

    private val nullableListOfKusPhoneAdapter: JsonAdapter<List<KusPhone>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KusPhone::class.java), emptySet(), "phones")

    private val nullableListOfKusSocialAdapter: JsonAdapter<List<KusSocial>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, KusSocial::class.java), emptySet(), "socials")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(),
            "custom"
        )

    override fun fromJson(reader: JsonReader): KusCustomerDescribeAttributes {
        var emails: List<KusEmail>? = null
        var phones: List<KusPhone>? = null
        var socials: List<KusSocial>? = null
        var custom: Map<String, Any>? = null
        // Each bit still set marks a parameter that was not read and keeps its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    emails = nullableListOfKusEmailAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    phones = nullableListOfKusPhoneAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    socials = nullableListOfKusSocialAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    custom = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 is -1 with the four low bits cleared, so every key appeared.
        if (mask0 == -16) {
            // All parameters were read.
            return KusCustomerDescribeAttributes(
                emails = emails,
                phones = phones,
                socials = socials,
                custom = custom,
            )
        }
        // Kotlin compiles the defaults constructor with the declared parameters plus an Int mask
        // and a DefaultConstructorMarker; these types must match exactly or the lookup throws
        // NoSuchMethodException.
        val localConstructor: Constructor<KusCustomerDescribeAttributes> =
            this.constructorRef ?: KusCustomerDescribeAttributes::class.java.getDeclaredConstructor(
                List::class.java,
                List::class.java,
                List::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Set bits tell the constructor which arguments to replace with defaults, and the trailing
        // null fills the marker slot.
        return localConstructor.newInstance(
            emails,
            phones,
            socials,
            custom,
            mask0,
            null
        )
    }

    /**
     * Rejects a null value rather than writing JSON null, then writes all four keys in a fixed
     * order.
     */
    override fun toJson(writer: JsonWriter, attributes: KusCustomerDescribeAttributes?) {
        if (attributes == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("emails")
        nullableListOfKusEmailAdapter.toJson(writer, attributes.emails)
        writer.name("phones")
        nullableListOfKusPhoneAdapter.toJson(writer, attributes.phones)
        writer.name("socials")
        nullableListOfKusSocialAdapter.toJson(writer, attributes.socials)
        writer.name("custom")
        nullableMapOfStringAnyAdapter.toJson(writer, attributes.custom)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(KusCustomerDescribeAttributes)"
    }
}
