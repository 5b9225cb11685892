/*
 * Converts KusCsatResponse to and from JSON with Moshi, where every property is optional and has a
 * Kotlin default. fromJson records which keys appeared in a bitmask. When all five are present it
 * calls the constructor directly. Otherwise it reflectively calls the Kotlin synthetic defaults
 * constructor and passes the mask, so that absent properties receive their declared defaults. That
 * constructor is looked up once and cached. toJson writes all five keys in a fixed order.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class KusCsatResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusCsatResponse>() {
    /**
     * The field is set lazily and may be read from any thread. Concurrent first calls may each
     * look up the constructor, but they store equivalent results.
     */
    @Volatile
    private var constructorRef: Constructor<KusCsatResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("status", "answers", "rating", "lockedAt", "scheduledFor")

    private val nullableKusCsatStatusAdapter: JsonAdapter<KusCsatStatus?> =
            moshi.adapter(KusCsatStatus::class.java, emptySet(), "status")

    private val nullableListOfKusCsatAnswerAdapter: JsonAdapter<List<KusCsatAnswer>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, KusCsatAnswer::class.java), emptySet(), "answers")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "rating")

    /**
     * One adapter serves both lockedAt and scheduledFor. The KusOptionalDate qualifier makes Moshi
     * supply the adapter registered for that annotation instead of a plain Long adapter.
     */
    private val nullableLongAtKusOptionalDateAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, setOf(KusOptionalDate()), "lockedAt")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): KusCsatResponse? {
        var status: KusCsatStatus? = null
        var answers: List<KusCsatAnswer>? = null
        var rating: Int? = null
        // These locals start null even though the model defaults are 0. The mask, not this null,
        // decides whether a default applies, so an explicit JSON null stays null.
        var lockedAt: Long? = null
        var scheduledFor: Long? = null

        // A set bit i means property i has not been seen yet, so all bits start set.
        var mask0: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    status = this.nullableKusCsatStatusAdapter.fromJson(reader)
                    // Clearing the bit marks status as present, even when its value was JSON null.
                    mask0 = mask0 and (0x1u.inv().toInt())
                }
                1 -> {
                    answers = this.nullableListOfKusCsatAnswerAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2u.inv().toInt())
                }
                2 -> {
                    rating = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4u.inv().toInt())
                }
                3 -> {
                    lockedAt = this.nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8u.inv().toInt())
                }
                4 -> {
                    scheduledFor = this.nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10u.inv().toInt())
                }
            }
        }
        reader.endObject()

        // A value of 0xFFFFFFE0 means the low five bits are all cleared, so every key was seen.
        // For example, input with only status and rating gives 0xFFFFFFFA: answers defaults to
        // null, and lockedAt and scheduledFor default to 0.
        return if (mask0 == 0xFFFFFFE0.toInt()) {
            KusCsatResponse(status = status, answers = answers, rating = rating, lockedAt = lockedAt, scheduledFor = scheduledFor)
        } else {
            // Some properties were absent: use the synthetic defaults constructor with the mask
            val localConstructor: Constructor<KusCsatResponse> = this.constructorRef ?:
                KusCsatResponse::class.java.getDeclaredConstructor(KusCsatStatus::class.java,
                        MutableList::class.java, Int::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The trailing null fills the marker parameter. The mask tells the constructor which
            // arguments to replace with defaults.
            return localConstructor.newInstance(
                    status,
                    answers,
                    rating,
                    lockedAt,
                    scheduledFor,
                    mask0,
                    null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: KusCsatResponse?) {
        // As with the other adapters, null must be handled by wrapping this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        this.nullableKusCsatStatusAdapter.toJson(writer, value_.status)
        writer.name("answers")
        this.nullableListOfKusCsatAnswerAdapter.toJson(writer, value_.answers)
        writer.name("rating")
        this.nullableIntAdapter.toJson(writer, value_.rating)
        writer.name("lockedAt")
        // Both dates are written through the same qualified adapter used to read them.
        this.nullableLongAtKusOptionalDateAdapter.toJson(writer, value_.lockedAt)
        writer.name("scheduledFor")
        this.nullableLongAtKusOptionalDateAdapter.toJson(writer, value_.scheduledFor)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(KusCsatResponse)"
    }
}
