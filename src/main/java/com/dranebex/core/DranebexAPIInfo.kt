/*
 * Holds the organization id and name read from an API key.
 */
package com.dranebex.core

data class DranebexAPIInfo(val orgId: String, val orgName: String)
