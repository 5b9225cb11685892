/*
 * Raised when criteria evaluation meets a customer property of unexpected type.
 */
package com.dranebex.core.exception

class KusUnsupportedCustomerPropertyException(propertyName: String) :
    Exception("[Chat Assistant Rules] Error evaluating criteria. Encountered unexpected type of KusCurrentCustomer property: $propertyName")
