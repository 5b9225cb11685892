/*
 * Sorts items in ascending createdAt order; each item is cast to KusSplitChatMessage, so any other
 * type throws ClassCastException.
 */
package com.dranebex.ui.repository

import com.dranebex.ui.model.KusSplitChatMessage

internal class SplitMessageCreatedAtComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) =
        compareValues((a as KusSplitChatMessage).createdAt, (b as KusSplitChatMessage).createdAt)
}
