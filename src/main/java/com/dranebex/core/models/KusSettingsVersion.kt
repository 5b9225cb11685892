package com.dranebex.core.models

import com.squareup.moshi.i_2

/**
 * The field is var and nullable, so a missing key leaves it null.
 */
@i_2(generateAdapter = true)
data class KusSettingsVersion(
	var settingsVersion: String?
)
