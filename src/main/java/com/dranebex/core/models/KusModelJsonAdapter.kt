/*
 * Converts between JSON objects and KusModel with Moshi, using one delegate adapter per field
 * built once from the given Moshi instance. Reading matches each key against a fixed name table
 * and collects values into locals. It then builds the model with the ordinary constructor, or with
 * Kotlin's synthetic defaults constructor when the defaulted id was absent; that constructor is
 * found by reflection and cached. Writing emits the five fields in a fixed order.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusModel>() {
    /**
     * Key order fixes the indices selectName returns: 0 type, 1 id, 2 attributes, 3 relationships,
     * 4 links, so reordering breaks the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "attributes",
        "relationships",
        "links"
    )

    private val kusModelTypeAdapter: JsonAdapter<KusModelType> =
        moshi.adapter<KusModelType>(
            KusModelType::class.java,
            emptySet(), "type"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val anyAdapter: JsonAdapter<Any> =
        moshi.adapter<Any>(Any::class.java, emptySet(), "attributes")

    private val nullableKusRelationshipsAdapter: JsonAdapter<KusRelationships?> =
        moshi.adapter<KusRelationships?>(KusRelationships::class.java, emptySet(), "relationships")

    private val nullableKusLinksAdapter: JsonAdapter<KusLinks?> =
        moshi.adapter<KusLinks?>(KusLinks::class.java, emptySet(), "links")

    /**
     * Synthetic defaults constructor, looked up on first need and reused so later parses skip the
     * lookup; volatile so a value stored by one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<KusModel>? = null

    override fun fromJson(reader: JsonReader): KusModel {
        reader.beginObject()
        var typeValue: KusModelType? = null
        var mutableIdValue: String? = null
        var attributesValue: Any? = null
        var relationshipsValue: KusRelationships? = null
        var linksValue: KusLinks? = null
        // One bit per constructor parameter, all set at start; bit 1 (value 2) stands for id, the
        // only parameter with a default, and stays set while id is unread.
        var mutableBitValue = -1
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their value; a key seen twice
            // keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // type and attributes reject an explicit null here, and if never seen they fail
                // after the loop with a missing-property error.
                0 -> typeValue = kusModelTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)

                1 -> {
                    mutableIdValue = stringAdapter.fromJson(reader)
                    // Null-check to inform the compiler that the value and mutableBitValue are as
                    // it expects depending on the bits in mutableBitValue
                    if (mutableIdValue == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    // Clearing bit 1 records that id came from the JSON: -1 and -3 gives -3, which
                    // is 0xfffffffd.
                    mutableBitValue = mutableBitValue and 2.inv()
                }

                2 -> {
                    attributesValue = anyAdapter.fromJson(reader)
                    if (attributesValue == null) {
                        throw Util.unexpectedNull(
                            "attributes",
                            "attributes",
                            reader
                        )
                    }
                }

                // relationships and links accept null and may be absent, leaving null.
                3 -> relationshipsValue = nullableKusRelationshipsAdapter.fromJson(reader)

                4 -> linksValue = nullableKusLinksAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Only id decides the path: with id present the mask is 0xfffffffd and the plain
        // constructor runs; without it the mask stays -1 and the synthetic constructor uses id's
        // default in place of the null passed below.
        return if (mutableBitValue == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST", "RedundantSuppression")
            // Non-null value is guaranteed through null-checks in JSON parse
            KusModel(
                type = typeValue ?: throw Util.missingProperty("type", "type", reader),
                id = mutableIdValue as String,
                attributes = attributesValue
                    ?: throw Util.missingProperty("attributes", "attributes", reader),
                relationships = relationshipsValue,
                links = linksValue
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<KusModel> = this.constructorRef ?:
            KusModel::class.java.getDeclaredConstructor(
                KusModelType::class.java,
                String::class.java,
                Any::class.java,
                KusRelationships::class.java,
                KusLinks::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Arguments follow the parameter list, then the mask telling which defaults to apply,
            // then null for the marker parameter.
            localConstructor.newInstance(
                typeValue ?: throw Util.missingProperty("type", "type", reader),
                mutableIdValue,
                attributesValue ?: throw Util.missingProperty("attributes", "attributes", reader),
                relationshipsValue,
                linksValue,
                mutableBitValue,
                null
            )
        }
    }

    /**
     * Writes every field by name in declaration order; a null model is rejected instead of
     * written.
     */
    override fun toJson(writer: JsonWriter, value: KusModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        kusModelTypeAdapter.toJson(writer, value.type)

        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("attributes")
        anyAdapter.toJson(writer, value.attributes)

        writer.name("relationships")
        nullableKusRelationshipsAdapter.toJson(writer, value.relationships)

        writer.name("links")
        nullableKusLinksAdapter.toJson(writer, value.links)

        writer.endObject()
    }

    override fun toString(): String {
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("KusModel").append(')')
        }
    }
}
