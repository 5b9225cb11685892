package com.dranebex.core.models.chat

/**
 * An org user (agent or team) as the customer sees it.
 */
data class KusUser(
    var id: String = "",
    var rawJson: Any? = null,
    val displayName: String? = null,
    val displayIconUrl: String? = null
)
