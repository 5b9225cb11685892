package com.dranebex.ui.model

import java.io.Serializable

/**
 * Custom attributes a new conversation is described with.
 */
class KusDescribeAttributes(val attributes: Map<String, Any>) : Serializable
