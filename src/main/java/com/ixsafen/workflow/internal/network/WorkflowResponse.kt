/*
 * Gson model of one workflow task from the server. The task's config is kept as a raw JsonObject.
 */
package com.ixsafen.workflow.internal.network

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Only Kotlin callers get the empty config default; Gson does not run it, so a missing config
 * arrives as null.
 */
internal data class WorkflowResponse(
        @SerializedName("id") val id: String?,
        @SerializedName("task_def_id") val taskDefId: String?,
        @SerializedName("config") val configuration: JsonObject? = JsonObject(),
        @SerializedName("precedes_applicant_task") val hasNextTask: Boolean?
)
