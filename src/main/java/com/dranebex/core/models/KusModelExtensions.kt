/*
 * Checks that each listed key maps to a non-null value in the model's attributes map, throwing for
 * the first missing one.
 */
package com.dranebex.core.models

import com.dranebex.core.exception.KusMissingPropertyException

@Throws(KusMissingPropertyException::class)
fun KusModel.checkRequiredValuePresence(requiredValues: List<String>) {
    val attributesValues = this.attributes as Map<*, *>

    requiredValues.forEach {
        if(attributesValues[it] == null) {
            throw KusMissingPropertyException(it)
        }
    }
}
