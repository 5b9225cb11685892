package com.dranebex.core.models

/**
 * The relationships of a document that the SDK reads.
 */
data class KusRelationships(
    val attachments: KusListRelationship? = null,
    val brand: KusObjectRelationship? = null,
    val conversation: KusObjectRelationship? = null,
    val createdBy: KusObjectRelationship? = null,
    val customer: KusObjectRelationship? = null,
    val dialog: KusObjectRelationship? = null,
    val kb: KusObjectRelationship? = null,
    val lastMessageUnrespondedTo: KusObjectRelationship? = null,
    val mergedTo: KusObjectRelationship? = null,
    val node: KusObjectRelationship? = null,
    val sentBy: KusObjectRelationship? = null,
    val source: KusObjectRelationship? = null,
    val target: KusObjectRelationship? = null,
    val template: KusObjectRelationship? = null
)
