/*
 * Exception for use before initialisation; it carries only a message.
 */
package com.dranebex.core.exception

class KusNotInitializedException(message: String) : Exception(message)
