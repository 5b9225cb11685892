package com.ixsafen.workflow.internal.network

import jl.c_2

/**
 * Each upload id is wrapped in its own item; an empty list is not rejected here.
 */
internal class CompleteTaskRequest(
    @c_2("data")
    private val data: List<CompletionMetaData>
) {
    internal class CompletionMetaData(
        @c_2("id")
        private val uploadId: String
    )
}
