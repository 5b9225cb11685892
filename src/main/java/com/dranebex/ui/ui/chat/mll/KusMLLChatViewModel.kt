/*
 * Keeps the path from the root KusMLLChild down to the node on screen as a stack, and exposes that
 * node's title and children plus whether back should show. A node with children is pushed. A node
 * without children ends the walk by posting a selection whose id joins the ids along the path.
 */
package com.dranebex.ui.ui.chat.mll

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dranebex.core.models.chat.KusMLLChild
import com.dranebex.core.models.chat.KusMllSelection
import com.dranebex.ui.model.KusEvent
import java.util.Stack

class KusMLLChatViewModel(mllChild: KusMLLChild) : ViewModel() {

    /**
     * The bottom entry is the root, which removeChild never pops.
     */
    private val stack = Stack<KusMLLChild>()
    private val _currentChild = MutableLiveData<KusMLLChild>()
    val title: LiveData<String> = _currentChild.map { it.displayName }
    val children: LiveData<List<KusMLLChild>?> = _currentChild.map { it.children }

    private val _showBackButton = MutableLiveData<Boolean>()
    val showBackButton: LiveData<Boolean> = _showBackButton

    private val _mllSubmitEvent = MutableLiveData<KusEvent<KusMllSelection>>()
    val mllSubmitEvent: LiveData<KusEvent<KusMllSelection>> = _mllSubmitEvent

    init {
        addChild(mllChild)
    }

    fun addChild(data: KusMLLChild) {
        if (data.children.isNullOrEmpty()) {
            // Example: with ids "a" and "b" on the stack and a leaf "c", the fold yields "a.b.c";
            // a root with no children gives just its own id.
            val id = stack
                .fold(StringBuilder()) { acc: StringBuilder, parent: KusMLLChild ->
                    acc.append(parent.id).append(".")
                }
                .append(data.id)
                .toString()

            val mllSelection = KusMllSelection(id, data.displayName)
            // Uses postValue, so observers get the event later on the main thread, not during this
            // call.
            _mllSubmitEvent.postValue(KusEvent(mllSelection))
            return
        }

        stack.push(data)
        _currentChild.postValue(data)
        _showBackButton.postValue(stack.size > 1)
    }

    fun removeChild() {
        // Keeps the root on the stack, so back at the top level does nothing.
        if (stack.size <= 1) return

        stack.pop()
        _currentChild.postValue(stack.peek())
        _showBackButton.postValue(stack.size > 1)
    }

}
