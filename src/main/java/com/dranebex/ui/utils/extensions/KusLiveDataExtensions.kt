/*
 * Extension helpers for LiveData that holds KusResult lists, and for merging several LiveData
 * streams into one. Each list helper reads the current value and treats a missing value or a null
 * dataOrNull as an empty list. It then builds a new list and posts it wrapped in
 * KusResult.Success. The combine overloads register every input as a source of a fresh
 * MediatorLiveData and rerun the combiner whenever any input changes. Every write goes through
 * postValue, so it may be called from any thread and takes effect on the main thread later.
 */
package com.dranebex.ui.utils.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation

/**
 * Puts item first and keeps the existing items after it in their order, dropping duplicates by
 * equals, so an item already present moves to the front. Example: current [b, a, c] with item a
 * gives [a, b, c].
 */
fun <T> MutableLiveData<KusResult<List<T>>>.addToStart(item: T) {
    this.postValue(
        KusResult.Success(
            mutableSetOf(item).apply {
                this.addAll(this@addToStart.value?.dataOrNull?.toMutableSet() ?: mutableSetOf())
            }.toList()
        )
    )
}

/**
 * Appends every element after the current ones and keeps duplicates. For a List argument Kotlin
 * picks this overload over the single-object one, so += listOf(1, 2) on [0] yields [0, 1, 2].
 */
operator fun MutableLiveData<KusResult<List<Any>>>.plusAssign(list: List<Any>) {
    this.postValue(
        KusResult.Success(
            (this.value?.dataOrNull?.toMutableList() ?: mutableListOf<Any>()).apply {
                addAll(list)
            }
        )
    )
}

/**
 * Appends obj as one element, so current [0] with obj 5 gives [0, 5].
 */
operator fun MutableLiveData<KusResult<List<Any>>>.plusAssign(obj: Any) {
    this.postValue(
        KusResult.Success(
            (this.value?.dataOrNull?.toMutableList() ?: mutableListOf<Any>()).apply {
                add(obj)
            }
        )
    )
}

fun MutableLiveData<KusResult<List<KusConversation>>>.addOrReplace(conversation: KusConversation) {
    // With no current data the list starts as just this conversation, which the id lookup then
    // finds at index 0 and replaces with itself. Otherwise the first entry with a matching id is
    // replaced in place, or the conversation is appended.
    val list = this.value?.dataOrNull?.toMutableList() ?: mutableListOf(conversation)
    val index = list.indexOfFirst { it.id == conversation.id }
    if (index == -1) {
        list.add(conversation)
    } else {
        list[index] = conversation
    }
    this.postValue(KusResult.Success(list))
}

fun MutableLiveData<KusResult<List<KusConversation>>>.remove(conversation: KusConversation) {
    // With no current data the list starts as this conversation, which the lookup then removes, so
    // an empty list is posted. Only the first entry with a matching id is removed.
    val list = this.value?.dataOrNull?.toMutableList() ?: mutableListOf(conversation)
    val index = list.indexOfFirst { it.id == conversation.id }
    if (index != -1) {
        list.removeAt(index)
    }
    this.postValue(KusResult.Success(list))
}

// Each source passes its emitted value; the result is posted only once all other sources hold a value.
fun <A, B, Result> LiveData<A>.combine(
    other: LiveData<B>,
    combiner: (A, B) -> Result
): LiveData<Result> {
    // MediatorLiveData observes its sources only while it has an active observer, so combining
    // happens only during that time.
    val result = MediatorLiveData<Result>()
    // The emitting source's own value is passed through without a null check. Example: this emits
    // 1 while other is unset, so nothing is posted; other then emits "x" and combiner(1, "x") is
    // posted.
    result.addSource(this) {
        val a = it
        val b = other.value
        if (b != null)
            result.postValue(combiner(a, b))
    }
    result.addSource(other) {
        val a = this.value
        val b = it
        if (a != null)
            result.postValue(combiner(a, b))
    }
    return result
}

fun <A, B, C, Result : Any> LiveData<A>.combine(
    other1: LiveData<B>,
    other2: LiveData<C>,
    combiner: (A, B, C) -> Result
): LiveData<Result> {
    val result = MediatorLiveData<Result>()
    result.addSource(this) {
        val a = it
        val b = other1.value
        val c = other2.value
        if (b != null && c != null)
            result.postValue(combiner(a, b, c))
    }
    result.addSource(other1) {
        val a = this.value
        val b = it
        val c = other2.value
        if (a != null && c != null)
            result.postValue(combiner(a, b, c))
    }
    result.addSource(other2) {
        val a = this.value
        val b = other1.value
        val c = it
        if (a != null && b != null)
            result.postValue(combiner(a, b, c))
    }
    return result
}

fun <A, B, C, D, Result : Any> LiveData<A>.combine(
    other1: LiveData<B>,
    other2: LiveData<C>,
    other3: LiveData<D>,
    combiner: (A, B, C, D) -> Result
): LiveData<Result> {
    val result = MediatorLiveData<Result>()
    result.addSource(this) {
        val a = it
        val b = other1.value
        val c = other2.value
        val d = other3.value
        if (b != null && c != null && d != null)
            result.postValue(combiner(a, b, c, d))
    }
    result.addSource(other1) {
        val a = this.value
        val b = it
        val c = other2.value
        val d = other3.value
        if (a != null && c != null && d != null)
            result.postValue(combiner(a, b, c, d))
    }
    result.addSource(other2) {
        val a = this.value
        val b = other1.value
        val c = it
        val d = other3.value
        if (a != null && b != null && d != null)
            result.postValue(combiner(a, b, c, d))
    }
    result.addSource(other3) {
        val a = this.value
        val b = other1.value
        val c = other2.value
        val d = it
        if (a != null && b != null && c != null)
            result.postValue(combiner(a, b, c, d))
    }
    return result
}

/**
 * Every combine overload uses the same scheme. Because postValue is used, several rapid source
 * changes may reach observers as only the last combined value.
 */
fun <A, B, C, D, E, Result : Any> LiveData<A>.combine(
    other1: LiveData<B>,
    other2: LiveData<C>,
    other3: LiveData<D>,
    other4: LiveData<E>,
    combiner: (A, B, C, D, E) -> Result
): LiveData<Result> {
    val result = MediatorLiveData<Result>()
    result.addSource(this) {
        val a = it
        val b = other1.value
        val c = other2.value
        val d = other3.value
        val e = other4.value
        if (b != null && c != null && d != null && e != null)
            result.postValue(combiner(a, b, c, d, e))
    }
    result.addSource(other1) {
        val a = this.value
        val b = it
        val c = other2.value
        val d = other3.value
        val e = other4.value
        if (a != null && c != null && d != null && e != null)
            result.postValue(combiner(a, b, c, d, e))
    }
    result.addSource(other2) {
        val a = this.value
        val b = other1.value
        val c = it
        val d = other3.value
        val e = other4.value
        if (a != null && b != null && d != null && e != null)
            result.postValue(combiner(a, b, c, d, e))
    }
    result.addSource(other3) {
        val a = this.value
        val b = other1.value
        val c = other2.value
        val d = it
        val e = other4.value
        if (a != null && b != null && c != null && e != null)
            result.postValue(combiner(a, b, c, d, e))
    }
    result.addSource(other4) {
        val a = this.value
        val b = other1.value
        val c = other2.value
        val d = other3.value
        val e = it
        if (a != null && b != null && c != null && d != null)
            result.postValue(combiner(a, b, c, d, e))
    }
    return result
}
