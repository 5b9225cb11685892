/*
 * Decodes a tracking-identity document into a KusIdentifiedCustomer by first reading the envelope
 * as KusObjectBaseModel. Only when its type is IDENTITY does it decode the attributes and copy the
 * id, the raw JSON tree and the related customer id onto the result. Any other or missing type is
 * logged remotely and locally, and null is returned.
 */
package com.dranebex.core.adapters.moshi

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusIdentityJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusIdentifiedCustomerAdapter: JsonAdapter<KusIdentifiedCustomer>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusIdentifiedCustomer? {
        val json = jsonReader.readJsonValue()

        val kusBaseModel = kusObjectBaseModelAdapter.fromJsonValue(json)
        val data = kusBaseModel?.data
        var kusIdentifiedCustomer: KusIdentifiedCustomer? = null

        if (data?.type == KusModelType.IDENTITY) {
            kusIdentifiedCustomer = kusIdentifiedCustomerAdapter.fromJsonValue(data.attributes)
            kusIdentifiedCustomer?.id = data.id
            kusIdentifiedCustomer?.rawJson = json
            // The customer id comes from the customer relationship, not from the attributes, and
            // stays null when that relationship is absent.
            kusIdentifiedCustomer?.customerId = data.relationships?.customer?.data?.id
        } else {
            let {
                val errorMessage =
                    "Expected Document type is: tracking_identity. Returned Document type is: ${data?.type}\""
                KusRemoteLog.logError(KusIdentityJsonAdapter::class.toString(), errorMessage)
                KusLog.kusLogError(
                    "Error in conversion of Model object. Expected Document type is: tracking_identity. Returned Document type is: ${data?.type}"
                )
            }
        }

        return kusIdentifiedCustomer
    }
}
