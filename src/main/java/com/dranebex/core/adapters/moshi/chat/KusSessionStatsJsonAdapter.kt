/*
 * Parses a single-object document into session stats. The whole payload is copied as a string
 * through a peeked reader, and then the base-model adapter consumes the reader. Only a
 * SESSION_STATS entry has its attributes parsed, and the envelope id and raw JSON are then set on
 * the result.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusSessionStats
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusSessionStatsJsonAdapter {
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        kusSessionStatsAdapter: JsonAdapter<KusSessionStats>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): KusSessionStats? {
        val originalJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())

        var sessionStats: KusSessionStats? = null
        val sessionStatsModel = kusObjectBaseModelAdapter.fromJson(jsonReader)?.data
        // A missing data object or any other type is logged and null returned; an exception while
        // parsing attributes is not caught here.
        if (sessionStatsModel != null && sessionStatsModel.type == KusModelType.SESSION_STATS) {
            sessionStats = kusSessionStatsAdapter.fromJsonValue(sessionStatsModel.attributes)
            sessionStats?.id = sessionStatsModel.id
            sessionStats?.rawJson = originalJson
        } else {
            KusRemoteLog.logError(
                KusSessionStatsJsonAdapter::class.toString(),
                " Expected Document type is: session_stats. Returned Document type is: " +
                    sessionStatsModel?.type
            )
            KusLog.kusLogError(
                "Error in conversion of KusSessionStats object. Expected Document type is: session_stats. Returned Document type is: " +
                    sessionStatsModel?.type
            )
        }

        return sessionStats
    }
}
