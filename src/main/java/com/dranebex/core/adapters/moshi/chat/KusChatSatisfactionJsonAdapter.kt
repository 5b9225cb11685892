/*
 * Moshi uses this @FromJson method to assemble a KusSatisfaction from a satisfaction response
 * document. It combines the response attributes, a form taken from the included list, the
 * conversation id from relationships, and a response time read from lockedAt. The whole value is
 * peeked first, because the base-model adapter then consumes the reader. The peeked value is
 * passed both as the result's second constructor argument and as the form's rawJson. A missing
 * model or data, or a type other than SATISFACTION_RESPONSE, is logged and returns null.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusCsatForm
import com.dranebex.core.models.chat.KusCsatResponse
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

import java.text.ParsePosition

import com.google.gson.internal.bind.util.ISO8601Utils

/**
 * Converts a satisfaction response document, resolving its data and included keys
 * into a [KusSatisfaction].
 */
internal class KusChatSatisfactionJsonAdapter {
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusSatisfactionAdapter: JsonAdapter<KusCsatResponse>,
        kusSatisfactionFormAdapter: JsonAdapter<KusCsatForm>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>,
    ): KusSatisfaction? {
        val jsonObject = jsonReader.peekJson().readJsonValue()
        val model = kusObjectBaseModelAdapter.fromJson(jsonReader)
        val document: KusModel? = model?.data

        return if (model != null && document != null &&
                document.type == KusModelType.SATISFACTION_RESPONSE) {
            val csatResponse: KusCsatResponse? =
                kusSatisfactionAdapter.fromJsonValue(document.attributes)

            // The last included satisfaction document provides the form
            var kusSatisfactionForm: KusCsatForm? = null
            // With two SATISFACTION entries only the second remains. With included null or no such
            // entry, the form stays null.
            model.included?.forEach { formModel ->
                if (formModel.type == KusModelType.SATISFACTION) {
                    kusSatisfactionForm =
                        kusSatisfactionFormAdapter.fromJsonValue(formModel.attributes)
                    kusSatisfactionForm?.id = formModel.id
                    kusSatisfactionForm?.rawJson = jsonObject
                }
            }

            val conversationId = document.relationships?.conversation?.data?.id
            // lockedAt is read by casting attributes to a Map and calling toString, so a missing
            // key becomes the text null. ISO8601Utils.parse rejects that with a ParseException,
            // which escapes this method. .time is milliseconds since the epoch, from Date.getTime.
            val responseUnixTime = ISO8601Utils.parse(
                (document.attributes as Map<*, *>)["lockedAt"].toString(),
                ParsePosition(0)
            ).time

            KusSatisfaction(
                document.id,
                jsonObject,
                response = csatResponse,
                form = kusSatisfactionForm,
                conversationId = conversationId,
                responseUnixTime = responseUnixTime
            )
        } else {
            KusRemoteLog.logError(
                KusChatSatisfactionJsonAdapter::class.toString(),
                "Expected Document type is: satisfaction_response. " +
                        "Returned Document type is: ${document?.type}"
            )
            KusLog.kusLogError(
                "Error in conversion of Model object. " +
                        "Expected Document type is: satisfaction_response. " +
                        "Returned Document type is: ${document?.type}"
            )
            null
        }
    }
}
