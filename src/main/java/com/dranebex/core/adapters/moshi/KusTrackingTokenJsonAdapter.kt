/*
 * Decodes a KusTrackingToken from a JSON:API envelope. Only data of type TRACKING_TOKEN is used:
 * its attributes go through the delegate adapter, and the id, the raw payload and the customer
 * relationship id are then copied onto the result. Any other type is logged and yields null.
 */
package com.dranebex.core.adapters.moshi

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusTrackingToken
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class KusTrackingTokenJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusTrackingTokenAdapter: JsonAdapter<KusTrackingToken>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusTrackingToken? {
        // The raw value read here is decoded on the next line and also stored unchanged as
        // rawJson.
        val jsonValue = jsonReader.readJsonValue()
        val document = kusObjectBaseModelAdapter.fromJsonValue(jsonValue)
        val data = document?.data
        var trackingToken: KusTrackingToken? = null
        if (data?.type == KusModelType.TRACKING_TOKEN) {
            trackingToken = kusTrackingTokenAdapter.fromJsonValue(data.attributes)
            trackingToken?.id = data.id

            trackingToken?.rawJson = jsonValue
            // Taken from the nested customer relationship; if any level of that chain is missing,
            // customerId is null.
            trackingToken?.customerId = data.relationships?.customer?.data?.id
        } else {
            KusRemoteLog.logError(
                KusTrackingTokenJsonAdapter::class.toString(),
                "Expected Document type is: tracking_token. Returned Document type is: ${data?.type}"
            )
            KusLog.kusLogError(
                "Error in conversion of Model object. Expected Document type is: tracking_token. Returned Document type is: ${data?.type}"
            )
        }
        return trackingToken
    }
}
