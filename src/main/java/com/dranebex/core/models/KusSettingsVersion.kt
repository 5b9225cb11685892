/*
 * Holds a mutable, nullable settingsVersion string that Moshi maps to and from JSON.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusSettingsVersion(
	var settingsVersion: String?
)
