/*
 * Converts a KusAssistantRule to and from a JSON object with the keys name, id, criteria and
 * actions, using Moshi. The delegate adapters are built once from the Moshi instance given to the
 * constructor, and they read and write each field's value. fromJson gathers the fields into locals
 * while scanning the object and builds the rule only after the object closes. toJson always writes
 * all four names in a fixed order.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class KusAssistantRuleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusAssistantRule>() {

    /**
     * selectName returns the index of the matched key in this list (name is 0, actions is 3), so
     * this order must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "id", "criteria", "actions")

    /**
     * This single String adapter handles both name and id.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    private val nullableKusCriteriaAdapter: JsonAdapter<KusCriteria?> = moshi.adapter(KusCriteria::class.java, emptySet(), "criteria")
    private val nullableListOfKusAssistantActionAdapter: JsonAdapter<List<KusAssistantAction>?> = moshi.adapter(Types.newParameterizedType(List::class.java, KusAssistantAction::class.java), emptySet(), "actions")

    override fun toString(): String {
        return "GeneratedJsonAdapter(KusAssistantRule)"
    }

    override fun fromJson(reader: JsonReader): KusAssistantRule {
        // A key missing from the JSON leaves its field null in the rule. If a key appears twice,
        // the later value overwrites the earlier one.
        var name: String? = null
        var id: String? = null
        var criteria: KusCriteria? = null
        var actions: List<KusAssistantAction>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Any key not in options returns -1, and its value is skipped so that reading
            // continues at the next key.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> id = nullableStringAdapter.fromJson(reader)
                2 -> criteria = nullableKusCriteriaAdapter.fromJson(reader)
                3 -> actions = nullableListOfKusAssistantActionAdapter.fromJson(reader)
                -1 -> {
                    // Unknown key: skip its name and value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return KusAssistantRule(
            name = name,
            id = id,
            criteria = criteria,
            actions = actions
        )
    }

    override fun toJson(writer: JsonWriter, value_: KusAssistantRule?) {
        // A null rule is rejected here rather than written as JSON null, so nullable call sites
        // must use nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        // Null field values are passed to the nullable adapters instead of being left out.
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("criteria")
        nullableKusCriteriaAdapter.toJson(writer, value_.criteria)
        writer.name("actions")
        nullableListOfKusAssistantActionAdapter.toJson(writer, value_.actions)
        writer.endObject()
    }
}
