/*
 * Exception for a closed conversation; it carries only a message.
 */
package com.dranebex.core.exception

class KusConversationClosedException(message: String) : Exception(message)
