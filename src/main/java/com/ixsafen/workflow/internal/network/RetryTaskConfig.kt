package com.ixsafen.workflow.internal.network

import jl.c_2

internal class RetryTaskConfig(
    @c_2("text")
    val textConfig: TextConfig
) {
    /**
     * headline is held as heading; all three texts are non-null, with no defaults.
     */
    internal class TextConfig(
        @c_2("headline")
        val heading: String,
        @c_2("description")
        val description: String,
        @c_2("button_title")
        val buttonTitle: String
    )
}
