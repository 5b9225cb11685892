/*
 * Wraps a single KusSessionPropertyType, so equality follows that one value.
 */
package com.dranebex.core.models

data class KusSessionProperty(val propertyType: KusSessionPropertyType)
