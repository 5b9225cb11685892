package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusCsatForm
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.f_2
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2

/**
 * Converts a satisfaction form document, resolving its data key into a [KusCsatForm].
 */
internal class KusChatSatisfactionFormJsonAdapter {
    /**
     * Without a data key, the whole payload is converted as a bare form. Otherwise only a
     * satisfaction document converts; any other type is logged and yields null.
     */
    @f_2
    fun fromJson(
        jsonReader: m_2,
        kusSatisfactionAdapter: h_2<KusCsatForm>,
        kusObjectBaseModelAdapter: h_2<KusObjectBaseModel>
    ): KusCsatForm? {
        // Unlike the message adapter, this value is stored as rawJson without first passing
        // through a JSON adapter's toJson.
        val jsonObject = jsonReader.X0().c1()
        val model: KusObjectBaseModel? = kusObjectBaseModelAdapter.fromJson(jsonReader)
        var satisfaction: KusCsatForm? = null

        val document: KusModel? = model?.data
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
