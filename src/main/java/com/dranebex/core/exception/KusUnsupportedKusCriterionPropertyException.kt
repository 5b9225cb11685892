/*
 * Raised when criteria evaluation meets a criterion property of unexpected type.
 */
package com.dranebex.core.exception

class KusUnsupportedKusCriterionPropertyException(propertyName: String) :
    Exception("[Chat Assistant Rules] Error evaluating criteria. Encountered unexpected type of KusCriterion property: $propertyName")
