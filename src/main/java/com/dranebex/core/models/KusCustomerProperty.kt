/*
 * A customer property used by an assistant rule criterion; CUSTOM goes with a customProperty name.
 */
package com.dranebex.core.models

data class KusCustomerProperty(
    val propertyType: KusCustomerPropertyType,
    val customProperty: String? = null
)
