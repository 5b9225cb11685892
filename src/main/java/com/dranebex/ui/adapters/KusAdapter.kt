/*
 * Shows a list of mixed item kinds in a RecyclerView. The view type of a row is the index of the
 * first KusItemView whose class matches the item. That index picks the view to create and the view
 * to bind. Rows are compared by equality for diffing.
 */
package com.dranebex.ui.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * Makes and fills the row of one kind of item.
 */
abstract class KusItemView<T : Any>(val itemClass: KClass<T>) {
    abstract fun createView(parent: ViewGroup): View

    abstract fun bind(view: View, item: T)
}

/**
 * A list of items of mixed kinds; each item is shown by the item view made for its class.
 */
class KusAdapter private constructor(
    private val itemViews: List<KusItemView<*>>
) : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Order matters: a view listed earlier for a superclass takes the items of its subclasses.
     * createInstance must be given a view for every item class put in the list.
     */
    override fun getItemViewType(position: Int): Int =
        itemViews.indexOfFirst { it.itemClass.isInstance(getItem(position)) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(itemViews[viewType].createView(parent)) {}

    /**
     * The cast holds because the view type was chosen by isInstance on this item.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (itemViews[holder.itemViewType] as KusItemView<Any>).bind(holder.itemView, getItem(position))
    }

    companion object {
        fun createInstance(vararg itemViews: KusItemView<*>) = KusAdapter(itemViews.toList())

        private val DIFF = object : DiffUtil.ItemCallback<Any>() {
            // Equal items count as the same row, so a change to an item's data shows as a removal
            // plus an insertion rather than an update.
            override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        }
    }
}
