/*
 * Gson model of a document upload task's settings: whether NFC is enabled, and the allowed pairs
 * of document type and issuing country.
 */
package com.ixsafen.workflow.internal.network

import com.ixsafen.api.client.data.DocType
import com.google.gson.annotations.SerializedName

internal class DocumentUploadTaskConfig(
    @SerializedName("nfc_enabled")
    val nfcEnabled: Boolean,
    @SerializedName("document_selection")
    val documentSelection: List<DocumentSelectionItem>
) {
    internal class DocumentSelectionItem(
        @SerializedName("document_type")
        val documentType: DocType,
        @SerializedName("issuing_country")
        val iso3CountryCode: String
    )
}
