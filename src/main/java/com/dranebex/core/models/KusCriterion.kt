package com.dranebex.core.models

/**
 * One condition of an assistant rule, on a session or a customer property.
 */
data class KusCriterion(
    val sessionProperty: KusSessionProperty? = null,
    val customerProperty: KusCustomerProperty? = null,
    val operator: KusOperator,
    val value: Any?
)
