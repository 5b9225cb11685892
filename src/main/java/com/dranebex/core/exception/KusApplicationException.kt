/*
 * Exception thrown by the SDK; it carries only a message.
 */
package com.dranebex.core.exception

class KusApplicationException(message: String) : Exception(message)
