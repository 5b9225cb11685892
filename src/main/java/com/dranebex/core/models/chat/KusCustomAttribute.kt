/*
 * Pairs an attribute name with its declared type and an untyped value.
 */
package com.dranebex.core.models.chat

data class KusCustomAttribute (
    val name: String?,
    val type: KusCustomAttributeType,
    val value: Any?
)
