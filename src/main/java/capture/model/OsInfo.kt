/*
 * Wraps an OS version string for serialization; toString labels it CaptureSDKOS, not OsInfo.
 */
package capture.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixsafen.hosted.web.module.model.CaptureSDKOS")
data class OsInfo(
    val version: String,
) {
    override fun toString(): String = "CaptureSDKOS(version=$version)"
}
