/*
 * Converts KusKbCategory to and from a JSON object with twelve keys, reading and writing each
 * value through a Moshi adapter chosen by its type. fromJson gathers values into locals and
 * records, in a bit mask, which defaulted constructor parameters were read. When all of them were
 * read it calls the plain constructor. Otherwise it calls Kotlin's defaults constructor, found by
 * reflection and cached in constructorRef. The option names, the locals and the keys written by
 * toJson all follow the same order.
 */
package com.dranebex.core.models.kb

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [KusKbCategory].
 */
@Suppress("UNCHECKED_CAST")
class KusKbCategoryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<KusKbCategory>() {
    /**
     * The position of each name here is the number selectName returns, so the branches in fromJson
     * depend on this order; adding or moving a name means renumbering those branches.
     */
    private val options =
        JsonReader.Options.of(
            "id",
            "title",
            "description",
            "disabled",
            "positions",
            "categoryPositions",
            "parent",
            "createdAt",
            "updatedAt",
            "published",
            "deleted",
            "rawJson",
        )

    /**
     * The adapter is picked by type and qualifier set; the trailing name argument only labels the
     * property in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "disabled")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "positions",
        )
    /**
     * Looked up with the KusDate qualifier, so createdAt and updatedAt go through whatever adapter
     * is registered for that annotation on Long.
     */
    private val longAtKusDateAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.javaPrimitiveType!!,
            setOf(KusDate()),
            "createdAt",
        )
    /**
     * An Any adapter keeps rawJson as Moshi's default object form: maps, lists, strings, numbers,
     * booleans or null.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "rawJson")

    @Volatile
    private var constructorRef: Constructor<KusKbCategory>? = null

    override fun fromJson(reader: JsonReader): KusKbCategory {
        // Starts with every bit set. Bit i stands for constructor parameter i, and a set bit tells
        // the defaults constructor to use that parameter's default value. Only the branches for
        // id, disabled, deleted and rawJson clear bits.
        var mask = -1
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var disabled: Boolean? = null
        var positions: List<String>? = null
        var categoryPositions: List<String>? = null
        var parent: String? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var published: Boolean? = null
        var deleted: Boolean? = null
        var rawJson: Any? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are consumed along with their values so they are ignored
                    // rather than failing the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A present id must not be JSON null; clearing bit 0 records that it was
                    // supplied.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 1.inv()
                }
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> description = nullableStringAdapter.fromJson(reader)
                3 -> {
                    disabled = nullableBooleanAdapter.fromJson(reader)
                    // Even an explicit JSON null clears bit 3, so the null read here replaces the
                    // default.
                    mask = mask and 8.inv()
                }
                // The two lists and both timestamps throw unexpectedNull on an explicit null and
                // missingProperty later if their key never appears.
                4 -> positions = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("positions", "positions", reader)
                5 -> categoryPositions = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryPositions", "categoryPositions", reader)
                6 -> parent = nullableStringAdapter.fromJson(reader)
                7 -> createdAt = longAtKusDateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)
                8 -> updatedAt = longAtKusDateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                9 -> published = nullableBooleanAdapter.fromJson(reader)
                10 -> {
                    deleted = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    rawJson = nullableAnyAdapter.fromJson(reader)
                    // Bit 13 rather than 11, because constructor parameters 11 and 12 are two
                    // Lists that are never read from JSON.
                    mask = mask and 8192.inv()
                }
            }
        }
        reader.endObject()

        // 0xffff_dbf6 equals -1 with bits 0, 3, 10 and 13 cleared (1, 8, 1024, 8192), so this
        // branch runs only when id, disabled, deleted and rawJson were all read. The two unread
        // Lists take their defaults because they are left out of this call.
        if (mask == 0xffff_dbf6.toInt()) {
            // The cast of id holds because bit 0 is cleared only after a non-null id has been
            // stored.
            return KusKbCategory(
                id = id as String,
                title = title,
                description = description,
                disabled = disabled,
                positions =
                    positions
                        ?: throw Util.missingProperty("positions", "positions", reader),
                categoryPositions =
                    categoryPositions
                        ?: throw Util.missingProperty("categoryPositions", "categoryPositions", reader),
                parent = parent,
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
                published = published,
                deleted = deleted,
                rawJson = rawJson,
            )
        } else {
            // The types match the defaults constructor: the fourteen properties (timestamps as
            // primitive long), then the Int mask and the marker type.
            val localConstructor =
                constructorRef
                    ?: KusKbCategory::class.java
                        .getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaObjectType,
                            List::class.java,
                            List::class.java,
                            String::class.java,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            List::class.java,
                            List::class.java,
                            Any::class.java,
                            Integer.TYPE,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        ).also { constructorRef = it }

            // The nulls in slots 11 and 12, together with their still-set mask bits, make those
            // two Lists take their defaults. The required lists and timestamps are still checked
            // here, so a missing one throws before construction.
            return localConstructor
                .newInstance(
                    id,
                    title,
                    description,
                    disabled,
                    positions ?: throw Util.missingProperty("positions", "positions", reader),
                    categoryPositions
                        ?: throw Util.missingProperty("categoryPositions", "categoryPositions", reader),
                    parent,
                    createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                    updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
                    published,
                    deleted,
                    null,
                    null,
                    rawJson,
                    mask,
                    null,
                )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        category: KusKbCategory?,
    ) {
        // A null category is rejected; to write null, callers wrap this adapter with nullSafe().
        if (category == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Writes every property read by fromJson, nullable ones included, in the same key order as
        // options. The two Lists not in options are never written.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, category.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, category.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, category.description)
        writer.name("disabled")
        nullableBooleanAdapter.toJson(writer, category.disabled)
        writer.name("positions")
        listOfStringAdapter.toJson(writer, category.positions)
        writer.name("categoryPositions")
        listOfStringAdapter.toJson(writer, category.categoryPositions)
        writer.name("parent")
        nullableStringAdapter.toJson(writer, category.parent)
        writer.name("createdAt")
        longAtKusDateAdapter.toJson(writer, category.createdAt)
        writer.name("updatedAt")
        longAtKusDateAdapter.toJson(writer, category.updatedAt)
        writer.name("published")
        nullableBooleanAdapter.toJson(writer, category.published)
        writer.name("deleted")
        nullableBooleanAdapter.toJson(writer, category.deleted)
        writer.name("rawJson")
        nullableAnyAdapter.toJson(writer, category.rawJson)
        writer.endObject()
    }

    /**
     * Names the adapter in debug output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(KusKbCategory)"
}
