package com.dranebex.core.models.kb

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import com.squareup.moshi.z_2
import java.lang.reflect.Constructor
import of.c_2
import tk.u0_2

/**
 * GeneratedJsonAdapter for [KusKbCategory].
 */
@Suppress("UNCHECKED_CAST")
class KusKbCategoryJsonAdapter(
    moshi: v_2,
) : h_2<KusKbCategory>() {
    /**
     * The position of each name here is the index matched in fromJson's when, so reordering these
     * names means renumbering the branches.
     */
    private val options =
        m_2.b_2.a(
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

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, u0_2.e(), "id")
    private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, u0_2.e(), "title")
    private val nullableBooleanAdapter: h_2<Boolean?> = moshi.f(Boolean::class.javaObjectType, u0_2.e(), "disabled")
    private val listOfStringAdapter: h_2<List<String>> =
        moshi.f(
            z_2.j(List::class.java, String::class.java),
            u0_2.e(),
            "positions",
        )
    /**
     * Both timestamps read and write through this one adapter qualified by KusDate.
     */
    private val longAtKusDateAdapter: h_2<Long> =
        moshi.f(
            Long::class.javaPrimitiveType!!,
            u0_2.d(KusDate()),
            "createdAt",
        )
    private val nullableAnyAdapter: h_2<Any?> = moshi.f(Any::class.java, u0_2.e(), "rawJson")

    /**
     * Resolved once and reused; two threads may both resolve it, and either gets the same
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<KusKbCategory>? = null

    override fun fromJson(reader: m_2): KusKbCategory {
        // Starts with every bit set; clearing bit N records that the Nth constructor argument was
        // read, so its default is not needed.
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

        reader.b()
        while (reader.k()) {
            when (reader.d1(options)) {
                -1 -> {
                    // Branch for names outside options; nothing is stored.
                    reader.h1()
                    reader.i1()
                }
                0 -> {
                    // A present null id fails here, while an absent id leaves bit 0 set so the
                    // default value is used.
                    id = stringAdapter.fromJson(reader) ?: throw c_2.w("id", "id", reader)
                    mask = mask and 1.inv()
                }
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> description = nullableStringAdapter.fromJson(reader)
                3 -> {
                    disabled = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                // Present but null is rejected here; absent is rejected when building the object.
                4 -> positions = listOfStringAdapter.fromJson(reader) ?: throw c_2.w("positions", "positions", reader)
                5 -> categoryPositions = listOfStringAdapter.fromJson(reader) ?: throw c_2.w("categoryPositions", "categoryPositions", reader)
                6 -> parent = nullableStringAdapter.fromJson(reader)
                7 -> createdAt = longAtKusDateAdapter.fromJson(reader) ?: throw c_2.w("createdAt", "createdAt", reader)
                8 -> updatedAt = longAtKusDateAdapter.fromJson(reader) ?: throw c_2.w("updatedAt", "updatedAt", reader)
                9 -> published = nullableBooleanAdapter.fromJson(reader)
                10 -> {
                    deleted = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    rawJson = nullableAnyAdapter.fromJson(reader)
                    mask = mask and 8192.inv()
                }
            }
        }
        reader.h()

        // Equals -1 & ~1 & ~8 & ~1024 & ~8192 = 0xffffdbf6 only when id, disabled, deleted and
        // rawJson were all read, so no defaults are needed and the plain constructor is called.
        if (mask == 0xffff_dbf6.toInt()) {
            return KusKbCategory(
                id = id as String,
                title = title,
                description = description,
                disabled = disabled,
                positions =
                    positions
                        ?: throw c_2.o("positions", "positions", reader),
                categoryPositions =
                    categoryPositions
                        ?: throw c_2.o("categoryPositions", "categoryPositions", reader),
                parent = parent,
                createdAt = createdAt ?: throw c_2.o("createdAt", "createdAt", reader),
                updatedAt = updatedAt ?: throw c_2.o("updatedAt", "updatedAt", reader),
                published = published,
                deleted = deleted,
                rawJson = rawJson,
            )
        } else {
            // Argument list: 14 property types, then the Int mask, then one trailing argument.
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
                            c_2.c,
                        ).also { constructorRef = it }

            // Arguments 11 and 12 are never read from JSON, so bits 11 and 12 stay set and those
            // properties always take their defaults.
            return localConstructor
                .newInstance(
                    id,
                    title,
                    description,
                    disabled,
                    positions ?: throw c_2.o("positions", "positions", reader),
                    categoryPositions
                        ?: throw c_2.o("categoryPositions", "categoryPositions", reader),
                    parent,
                    createdAt ?: throw c_2.o("createdAt", "createdAt", reader),
                    updatedAt ?: throw c_2.o("updatedAt", "updatedAt", reader),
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
        writer: s_2,
        category: KusKbCategory?,
    ) {
        // A null value is rejected; write nullable values through a null-safe wrapper.
        if (category == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.e()
        writer.x0("id")
        stringAdapter.toJson(writer, category.id)
        writer.x0("title")
        nullableStringAdapter.toJson(writer, category.title)
        writer.x0("description")
        nullableStringAdapter.toJson(writer, category.description)
        writer.x0("disabled")
        nullableBooleanAdapter.toJson(writer, category.disabled)
        writer.x0("positions")
        listOfStringAdapter.toJson(writer, category.positions)
        writer.x0("categoryPositions")
        listOfStringAdapter.toJson(writer, category.categoryPositions)
        writer.x0("parent")
        nullableStringAdapter.toJson(writer, category.parent)
        writer.x0("createdAt")
        longAtKusDateAdapter.toJson(writer, category.createdAt)
        writer.x0("updatedAt")
        longAtKusDateAdapter.toJson(writer, category.updatedAt)
        writer.x0("published")
        nullableBooleanAdapter.toJson(writer, category.published)
        writer.x0("deleted")
        nullableBooleanAdapter.toJson(writer, category.deleted)
        writer.x0("rawJson")
        nullableAnyAdapter.toJson(writer, category.rawJson)
        writer.m()
    }

    override fun toString(): String = "GeneratedJsonAdapter(KusKbCategory)"
}
