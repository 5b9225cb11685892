/*
 * Bundles a JsBootstrap and a JsContext into one serializable config that is visible only inside
 * the module.
 */
package capture.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixsafen.hosted.web.module.model.CaptureSDKJsConfig")
internal data class JsConfig (
    val bootstrap: JsBootstrap,
    val context: JsContext,
) {
    override fun toString(): String = "CaptureSDKJsConfig(bootstrap=$bootstrap, context=$context)"
}
