/*
 * Unwraps knowledge-base config JSON by reading the value, parsing it as the object wrapper and
 * converting the data attributes only when the entry is typed as a knowledge base. Missing data or
 * any other type returns null without logging, unlike the article and category adapters.
 */
package com.dranebex.core.adapters.moshi.kb

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.kb.KusKnowledgeBaseConfig
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusKnowledgeBaseJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusKnowledgeBaseConfigJsonAdapter: JsonAdapter<KusKnowledgeBaseConfig>,
        kusBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusKnowledgeBaseConfig? {
        val jsonValue = jsonReader.readJsonValue()
        return kusBaseModelAdapter.fromJsonValue(jsonValue)?.data.let { kusModel ->
            if (kusModel?.type == KusModelType.KNOWLEDGE_BASE) {
                kusKnowledgeBaseConfigJsonAdapter.fromJsonValue(kusModel.attributes)
            } else null
        }
    }
}
