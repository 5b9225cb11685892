/*
 * Gson request body holding a list of upload ids, each written as an object with an id field under
 * data.
 */
package com.ixsafen.workflow.internal.network

import com.google.gson.annotations.SerializedName

internal class CompleteTaskRequest(
    @SerializedName("data")
    private val data: List<CompletionMetaData>
) {
    internal class CompletionMetaData(
        @SerializedName("id")
        private val uploadId: String
    )
}
