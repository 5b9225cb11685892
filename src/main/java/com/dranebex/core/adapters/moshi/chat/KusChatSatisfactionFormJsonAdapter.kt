/*
 * Moshi uses this @FromJson method to build a KusCsatForm from a document whose data entry has a
 * type, id and attributes. The whole value is peeked before the base-model adapter consumes the
 * reader, and it is stored in rawJson as the parsed value rather than as JSON text.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusCsatForm
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

/**
 * Converts a satisfaction form document, resolving its data key into a [KusCsatForm].
 */
internal class KusChatSatisfactionFormJsonAdapter {
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusSatisfactionAdapter: JsonAdapter<KusCsatForm>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusCsatForm? {
        val jsonObject = jsonReader.peekJson().readJsonValue()
        val model: KusObjectBaseModel? = kusObjectBaseModelAdapter.fromJson(jsonReader)
        var satisfaction: KusCsatForm? = null

        val document: KusModel? = model?.data
        // With no model or data, the entire peeked value is parsed directly as a form and returned
        // without id or rawJson being set here. A document of any type other than SATISFACTION is
        // logged and yields null.
        if (model == null || document == null) {
            return kusSatisfactionAdapter.fromJsonValue(jsonObject)
        }

        when {
            document.type == KusModelType.SATISFACTION -> {
                satisfaction = kusSatisfactionAdapter.fromJsonValue(document.attributes)
                satisfaction?.id = document.id
                satisfaction?.rawJson = jsonObject
            }
            else -> {
                KusRemoteLog.logError(
                    KusChatSatisfactionFormJsonAdapter::class.toString(),
                    "Expected Document type is: satisfaction. " +
                            "Returned Document type is: ${document.type}"
                )
                KusLog.kusLogError(
                    "Error in conversion of Model object. " +
                            "Expected Document type is: satisfaction. " +
                            "Returned Document type is: ${document.type}"
                )
            }
        }

        return satisfaction
    }
}
