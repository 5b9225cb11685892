package com.ixsafen.workflow.internal.network

import com.ixsafen.api.client.data.DocType
import jl.c_2

/**
 * Nothing here checks that documentSelection is non-empty.
 */
internal class DocumentUploadTaskConfig(
    @c_2("nfc_enabled")
    val nfcEnabled: Boolean,
    @c_2("document_selection")
    val documentSelection: List<DocumentSelectionItem>
) {
    /**
     * issuing_country is held as given, with no format or length check.
     */
    internal class DocumentSelectionItem(
        @c_2("document_type")
        val documentType: DocType,
        @c_2("issuing_country")
        val iso3CountryCode: String
    )
}
