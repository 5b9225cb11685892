/*
 * Converts KusCsatForm to and from JSON with Moshi, handing each property to a delegate adapter
 * built once from the given Moshi. Reading walks the keys against a fixed option table and holds
 * each value in a local. It then builds the form with its plain constructor, or with a reflective
 * defaults constructor cached in a shared field when id or rawJson was absent. Required properties
 * fail on an explicit JSON null while reading, and fail again after the object closes if they
 * never appeared.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusCsatFormJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusCsatForm>() {
    /**
     * The index of each name is what selectName returns, so the when branches in fromJson depend
     * on this order: id is 0 and questions is 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "rawJson", "name",
        "enabled", "scale", "introduction", "ratingPrompt", "questions")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableAnyAdapter: JsonAdapter<Any?> =
            moshi.adapter(Any::class.java, emptySet(), "rawJson")

    /**
     * Shared by name, introduction and ratingPrompt, and each of them treats a null result as an
     * error.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "name")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "enabled")

    private val kusCsatScaleAdapter: JsonAdapter<KusCsatScale> =
            moshi.adapter(KusCsatScale::class.java, emptySet(), "scale")

    /**
     * Built from a parameterized List<KusCsatQuestionTemplate> type, so Moshi supplies an element
     * adapter for the template type.
     */
    private val nullableListOfKusCsatQuestionTemplateAdapter:
            JsonAdapter<List<KusCsatQuestionTemplate>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    KusCsatQuestionTemplate::class.java), emptySet(), "questions")

    @Volatile
    private var constructorRef: Constructor<KusCsatForm>? = null

    /**
     * Capacity 33 is the exact length of GeneratedJsonAdapter(KusCsatForm), which is 21 + 11 + 1
     * characters.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("KusCsatForm").append(')')
    }

    override fun fromJson(reader: JsonReader): KusCsatForm {
        var _id: String? = null
        var _rawJson: Any? = null
        var _name: String? = null
        var _enabled: Boolean? = null
        var _scale: KusCsatScale? = null
        var _introduction: String? = null
        var _ratingPrompt: String? = null
        var _questions: List<KusCsatQuestionTemplate>? = null
        // A cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    _id = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 records that id was present, even with a null value, so its
                    // default is not applied.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    _rawJson = nullableAnyAdapter.fromJson(reader)
                    // Clears bit 1 for rawJson the same way; with id also present, mask0 becomes
                    // 0xfffffffc.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                // A name that is present but null fails here with unexpectedNull; an absent name
                // is caught after endObject with missingProperty.
                2 -> _name = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("name", "name", reader)
                3 -> _enabled = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("enabled", "enabled", reader)
                4 -> _scale = kusCsatScaleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("scale", "scale", reader)
                5 -> _introduction = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("introduction", "introduction", reader)
                6 -> _ratingPrompt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("ratingPrompt", "ratingPrompt", reader)
                // questions has no mask bit, so an absent or null value stays null and is passed
                // on as null, not defaulted.
                7 -> _questions = nullableListOfKusCsatQuestionTemplateAdapter.fromJson(reader)
                -1 -> {
                    // Both the name and the value of an unknown key are consumed, so the loop
                    // resumes on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fast path when both defaulted keys appeared. If only id is present, mask0 = -1 and
        // 0xfffffffe = 0xfffffffe, which fails this test and falls through to the reflective path.
        if (mask0 == 0xfffffffc.toInt()) {
            return KusCsatForm(
                    id = _id,
                    rawJson = _rawJson,
                    name = _name ?: throw Util.missingProperty("name", "name", reader),
                    enabled = _enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                    scale = _scale ?: throw Util.missingProperty("scale", "scale", reader),
                    introduction = _introduction ?: throw Util.missingProperty("introduction",
                            "introduction", reader),
                    ratingPrompt = _ratingPrompt ?: throw Util.missingProperty("ratingPrompt",
                            "ratingPrompt", reader),
                    questions = _questions
            )
        }
        // Some defaulted parameters are missing, so use the synthetic defaults constructor
        val localConstructor: Constructor<KusCsatForm> = this.constructorRef
                ?: KusCsatForm::class.java.getDeclaredConstructor(String::class.java,
                        Any::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                        KusCsatScale::class.java, String::class.java, String::class.java,
                        List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The arguments follow the looked-up signature: the eight properties, then mask0, then
        // null for the marker slot. Set bits in mask0 make the defaults constructor use defaults;
        // in the example above bit 1 is set, so rawJson gets its default.
        return localConstructor.newInstance(
                _id,
                _rawJson,
                _name ?: throw Util.missingProperty("name", "name", reader),
                _enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                _scale ?: throw Util.missingProperty("scale", "scale", reader),
                _introduction ?: throw Util.missingProperty("introduction", "introduction", reader),
                _ratingPrompt ?: throw Util.missingProperty("ratingPrompt", "ratingPrompt", reader),
                _questions,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: KusCsatForm?) {
        // Null is rejected rather than written; output that can be null needs this adapter wrapped
        // with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("rawJson")
        nullableAnyAdapter.toJson(writer, value.rawJson)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("scale")
        kusCsatScaleAdapter.toJson(writer, value.scale)
        writer.name("introduction")
        stringAdapter.toJson(writer, value.introduction)
        writer.name("ratingPrompt")
        stringAdapter.toJson(writer, value.ratingPrompt)
        writer.name("questions")
        nullableListOfKusCsatQuestionTemplateAdapter.toJson(writer, value.questions)
        writer.endObject()
    }
}
