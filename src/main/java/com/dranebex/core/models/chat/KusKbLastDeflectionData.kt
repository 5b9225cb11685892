/*
 * Wraps the list of visited articles, and the list itself is required.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusKbLastDeflectionData(
    val articles: List<KusKbLastDeflectionArticleVisitedData>
)
