/*
 * Holds the domain name of an external knowledge-base domain.
 */
package com.dranebex.core.models.kb

data class KusExternalDomain(val domainName: String)
