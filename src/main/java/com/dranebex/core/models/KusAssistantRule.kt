/*
 * Assistant rules from the chat settings and their criteria.
 */
package com.dranebex.core.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter reads this class; the criteria inside it come raw.
 */
@JsonClass(generateAdapter = true)
data class KusAssistantRule(
    val name: String?,
    val id: String?,
    val criteria: KusCriteria?,
    val actions: List<KusAssistantAction>?
)

/**
 * The raw "and"/"or" criteria of a rule; the settings adapter turns them into andCriteria and
 * orCriteria.
 */
data class KusCriteria(
    @Json(name = "and") val andCriteriaRawMap: List<Map<String, Any?>>? = null,
    @Json(name = "or") val orCriteriaRawMap: List<Map<String, Any?>>? = null
) {
    /**
     * Transient, so Moshi neither reads nor writes it; it stays an empty list until the settings
     * adapter fills it.
     */
    @Transient
    var andCriteria: MutableList<KusCriterion>? = mutableListOf()

    @Transient
    var orCriteria: MutableList<KusCriterion>? = mutableListOf()
}

/**
 * An action of an assistant rule; the SDK reads none of its fields.
 */
class KusAssistantAction
