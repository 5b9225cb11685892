/*
 * Holds a merge's relationships, which JSON may omit or set null.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.models.KusRelationships
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusConversationMergeData(
    val relationships: KusRelationships?
)
