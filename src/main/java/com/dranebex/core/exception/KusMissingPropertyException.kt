/*
 * Carries the missing property's name, which also serves as its message.
 */
package com.dranebex.core.exception

import java.io.IOException

class KusMissingPropertyException(val propertyName: String) : IOException(propertyName)
