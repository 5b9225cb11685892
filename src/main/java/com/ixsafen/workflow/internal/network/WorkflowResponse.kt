package com.ixsafen.workflow.internal.network

import com.google.gson.JsonObject
import jl.c_2

/**
 * Every field may be null; the empty config default applies only when constructed without it.
 */
internal data class WorkflowResponse(
        @c_2("id") val id: String?,
        @c_2("task_def_id") val taskDefId: String?,
        @c_2("config") val configuration: JsonObject? = JsonObject(),
        @c_2("precedes_applicant_task") val hasNextTask: Boolean?
)
