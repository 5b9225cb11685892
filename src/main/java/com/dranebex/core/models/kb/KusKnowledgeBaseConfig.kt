package com.dranebex.core.models.kb

import com.squareup.moshi.i_2

/**
 * domain is nullable, so a missing or null "domain" is accepted.
 */
@i_2(generateAdapter = true)
data class KusKnowledgeBaseConfig(
    val domain: KusExternalDomain?,
)
