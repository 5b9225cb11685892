/*
 * Unwraps a document envelope and decodes only its attributes into KusPubnubAuth when the type is
 * PUBNUB_AUTH_V2; no id, relationships or raw JSON are copied onto the result.
 */
package com.dranebex.core.adapters.moshi

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.network.api.KusPubnubAuth
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusPubnubAuthJsonAdapter {
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusPubnubAuthAdapter: JsonAdapter<KusPubnubAuth>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusPubnubAuth? {
        val kusBaseModel = kusObjectBaseModelAdapter.fromJsonValue(jsonReader.readJsonValue())
        val data = kusBaseModel?.data

        // A missing envelope, missing data or any other type is logged remotely and locally, and
        // the let block's result is discarded so the function returns the null that follows.
        return if (data?.type == KusModelType.PUBNUB_AUTH_V2) {
            kusPubnubAuthAdapter.fromJsonValue(data.attributes)
        } else {
            let {
                val errorMessage =
                    "Expected Document type is: PUBNUB_AUTH_V2. Returned Document type is: ${data?.type}"
                KusRemoteLog.logError(KusPubnubAuthJsonAdapter::class.toString(), errorMessage)
                KusLog.kusLogError(
                    "Error in conversion of Model object. $errorMessage"
                )
            }
            null
        }
    }
}
