package com.dranebex.core.models

import com.squareup.moshi.i_2

/**
 * links may be null, but data is required and non-null, though an empty list is allowed.
 */
@i_2(generateAdapter = true)
data class KusListRelationship(
    val links: KusLinks?,
    val data: List<KusRelationshipData>
)
