/*
 * Decodes a KusUser from a JSON:API envelope. When the primary data has type USER, its attributes
 * are decoded by the delegate adapter and the id and raw payload are copied on. Any other type is
 * logged and yields null.
 */
package com.dranebex.core.adapters.moshi

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class KusUserJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusUserAdapter: JsonAdapter<KusUser>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusUser? {
        val jsonValue = jsonReader.readJsonValue()
        val document = kusObjectBaseModelAdapter.fromJsonValue(jsonValue)
        val data = document?.data
        var user: KusUser? = null
        if (data?.type == KusModelType.USER) {
            // If the attributes decode to null, id and rawJson are skipped and null is returned
            // without any log entry.
            user = kusUserAdapter.fromJsonValue(data.attributes)
            user?.id = data.id
            user?.rawJson = jsonValue
        } else {
            KusRemoteLog.logError(KusUserJsonAdapter::class.toString(), "Expected Document type is: user. Returned Document type is: ${data?.type}")
            KusLog.kusLogError("Error in conversion of Model object. Expected Document type is: user. Returned Document type is: ${data?.type}")
        }
        return user
    }
}
