/*
 * Holds a serializable link payload: a URL and a nullable target that chooses between opening in a
 * browser or in an overlay.
 */
package capture.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixsafen.hosted.web.module.model.CaptureSDKExternalLinkResponse")
data class ExternalLinkResponse(
    val url: String,
    val target: LinkTarget?,
) {
    override fun toString(): String = "CaptureSDKExternalLinkResponse(url=$url, target=$target)"

    @Serializable
    @SerialName("com.ixsafen.hosted.web.module.model.CaptureSDKExternalLinkResponse.LinkTarget")
    enum class LinkTarget(private val value: String) {
        /**
         * JSON carries the lowercase SerialName strings, so "browser" decodes to BROWSER, and
         * renaming a constant leaves the JSON form unchanged.
         */
        @SerialName("browser") BROWSER("browser"),
        @SerialName("overlay") OVERLAY("overlay"),
    }
}
