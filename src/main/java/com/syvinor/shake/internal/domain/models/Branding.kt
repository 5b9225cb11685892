/*
 * Holds a brand color and slogan as a Serializable value with no id field.
 */
package com.syvinor.shake.internal.domain.models

import java.io.Serializable

class Branding(
    var color: String = "",
    var slogan: String = ""
) : Serializable
