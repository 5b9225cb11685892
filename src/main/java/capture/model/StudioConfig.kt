/*
 * Serializes a workflow run as its id, a StudioTask and an untyped JsonObject configuration, so
 * arbitrary JSON keys pass through unchanged.
 */
package capture.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("com.ixsafen.hosted.web.module.model.CaptureSDKStudio")
data class StudioConfig(
    val workflowRunId: String,
    val task: StudioTask,
    val configuration: JsonObject,
) {
    override fun toString(): String =
        "CaptureSDKStudio(workflowRunId=$workflowRunId, task=$task, configuration=$configuration)"
}
