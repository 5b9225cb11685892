/*
 * Wraps the root KusMLLChild of an action tree under the single property tree.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusMLLTree(
    val tree: KusMLLChild
)
