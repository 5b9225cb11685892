/*
 * Converts KusCsatRadioTemplate to and from a JSON object with six keys using Moshi. The
 * constructor asks Moshi for one delegate adapter per property type. fromJson matches each key
 * against a precomputed options table, hands the value to the matching delegate, and builds the
 * object only after the JSON object closes. toJson writes every key in a fixed order. id, prompt,
 * isRequired and enumeration must be present and non-null, while type and enumerationRaw may be
 * missing or null.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

class KusCsatRadioTemplateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusCsatRadioTemplate>() {
    /**
     * The position of each name is the index that selectName returns: 0 is id and 5 is
     * enumerationRaw. The when branches in fromJson depend on this order, so reordering the names
     * means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "prompt", "isRequired",
            "type", "enumeration", "enumerationRaw")

    /**
     * One adapter serves both id and prompt. The "id" argument only labels the property Moshi
     * names when it reports problems.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isRequired")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * This adapter accepts a JSON null. fromJson rejects that null itself for enumeration, while
     * the nullable twin below lets it through for enumerationRaw.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "enumeration")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "enumerationRaw")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): KusCsatRadioTemplate {
        // Each local stays null until its key is read. A required local that is still null after
        // the loop means its key never appeared.
        var id: String? = null
        var prompt: String? = null
        var isRequired: Boolean? = null
        var type: String? = null
        var enumeration: List<String>? = null
        var enumerationRaw: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key that is not in options. Such a key and its whole
            // value are skipped, so extra server fields are ignored.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here with unexpectedNull. A key that is missing
                    // entirely fails later with missingProperty, so the two errors tell the cases
                    // apart.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    prompt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prompt", "prompt", reader)
                }
                2 -> {
                    isRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isRequired", "isRequired", reader)
                }
                3 -> {
                    // A JSON null and a missing key both leave type as null.
                    type = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    enumeration = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enumeration", "enumeration", reader)
                }
                5 -> {
                    enumerationRaw = nullableListOfStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        // A required property still null here was never in the input. For example,
        // {"id":"a","prompt":"p","isRequired":true} fails on enumeration.
        return KusCsatRadioTemplate(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                prompt = prompt ?: throw Util.missingProperty("prompt", "prompt", reader),
                isRequired = isRequired ?: throw Util.missingProperty("isRequired", "isRequired",
                        reader),
                type = type,
                enumeration = enumeration ?: throw Util.missingProperty("enumeration", "enumeration", reader),
                enumerationRaw = enumerationRaw
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: KusCsatRadioTemplate?) {
        // A null value is rejected instead of written as JSON null. Callers that need null output
        // wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("prompt")
        stringAdapter.toJson(writer, value_.prompt)
        writer.name("isRequired")
        booleanAdapter.toJson(writer, value_.isRequired)
        // A null type goes through the nullable adapter. Whether "type": null actually appears
        // depends on the writer's serializeNulls setting.
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)

        writer.name("enumeration")
        listOfStringAdapter.toJson(writer, value_.enumeration)
        writer.name("enumerationRaw")
        nullableListOfStringAdapter.toJson(writer, value_.enumerationRaw)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(KusCsatRadioTemplate)"
    }
}
