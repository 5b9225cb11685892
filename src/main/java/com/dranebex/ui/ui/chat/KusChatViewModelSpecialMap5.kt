package com.dranebex.ui.ui.chat

/**
 * Identity mapping: the boolean passes through unchanged.
 */
internal val KusChatViewModelSpecialMap5 = { result: Boolean ->
    result
}
