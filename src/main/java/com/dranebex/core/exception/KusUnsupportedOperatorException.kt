/*
 * Raised when an operator cannot compare two values, and the message names the operator and both
 * values.
 */
package com.dranebex.core.exception

import com.dranebex.core.models.KusOperator

class KusUnsupportedOperatorException(
    operator: KusOperator,
    propertyValue: String,
    criterionValue: String,
) : Exception("[Chat Assistant Rules] Error evaluating criteria. Unsupported operator $operator used to compare $propertyValue and $criterionValue")
