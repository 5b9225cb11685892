/*
 * A relationship reference: the id is required, the type is optional.
 */
package com.dranebex.core.models

data class KusRelationshipData(
    val type: String? = null,
    val id: String
)
