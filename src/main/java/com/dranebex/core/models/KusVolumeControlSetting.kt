package com.dranebex.core.models

/**
 * The "volumeControl" chat setting; the SDK reads none of its fields.
 */
class KusVolumeControlSetting
