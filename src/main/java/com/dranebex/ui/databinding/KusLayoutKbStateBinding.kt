/*
 * Holds only the root of a knowledge-base state layout, so it can be shown or hidden whole.
 */
package com.dranebex.ui.databinding

import android.view.View

class KusLayoutKbStateBinding(val root: View)
