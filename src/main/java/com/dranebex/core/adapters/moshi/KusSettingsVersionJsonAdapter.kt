/*
 * Decodes a KusSettingsVersion from a JSON:API envelope. The payload is decoded as a
 * KusObjectBaseModel, and only data of type SETTINGS_VERSION has its attributes passed to the
 * delegate adapter. Any other type is logged and yields null.
 */
package com.dranebex.core.adapters.moshi

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusSettingsVersion
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class KusSettingsVersionJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusSettingsVersionAdapter: JsonAdapter<KusSettingsVersion>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusSettingsVersion? {
        val jsonValue = jsonReader.readJsonValue()
        val document = kusObjectBaseModelAdapter.fromJsonValue(jsonValue)
        val data = document?.data
        if (data?.type == KusModelType.SETTINGS_VERSION) {
            // The decoded attributes are returned as they are, with no id or raw JSON copied onto
            // the result as the sibling adapters do; the result is null if the attributes decode
            // to null.
            return kusSettingsVersionAdapter.fromJsonValue(data.attributes)
        } else {
            KusRemoteLog.logError(
                KusPubnubAuthJsonAdapter::class.toString(),
                "Expected Document type is: PUBNUB_AUTH_V2. Returned Document type is: ${data?.type}"
            )
            KusLog.kusLogError(
                "Error in conversion of Model object. Expected Document type is: PUBNUB_AUTH_V2. Returned Document type is: ${data?.type}"
            )
        }
        return null
    }
}
