/*
 * Holds a customer's optional emails, phones, socials and custom values, all defaulting to null.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusCustomerDescribeAttributes(
    val emails: List<KusEmail>? = null,
    val phones: List<KusPhone>? = null,
    val socials: List<KusSocial>? = null,
    var custom: Map<String, Any>? = null,
)
