/*
 * Gson model of a retry task's settings. Its nested text block supplies the headline, description
 * and button title.
 */
package com.ixsafen.workflow.internal.network

import com.google.gson.annotations.SerializedName

internal class RetryTaskConfig(
    @SerializedName("text")
    val textConfig: TextConfig
) {
    /**
     * The JSON headline key fills the heading property.
     */
    internal class TextConfig(
        @SerializedName("headline")
        val heading: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("button_title")
        val buttonTitle: String
    )
}
