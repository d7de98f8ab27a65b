/*
 * Generic single-layout adapter: setData replaces the contents of dataList. Each bind attaches the
 * shared item-click callback, then hands the row view to the subclass's convert.
 */
package com.cymezo.pro.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(
    val dataList: MutableList<T> = mutableListOf(),
    @LayoutRes private val layoutId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((Int, View, T) -> Unit)? = null

    abstract fun convert(item: View, data: T, position: Int)

    fun setData(list: List<T>?) {
        // A null list empties the adapter; the given list is copied in, so later changes to it are
        // not seen here.
        dataList.clear()
        list?.let { dataList.addAll(it) }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int, View, T) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        // Set before convert, so a subclass that sets its own click listener on the row replaces
        // this one. The position captured here is the one at bind time.
        holder.itemView.setOnClickListener { onItemClick?.invoke(position, it, data) }
        convert(holder.itemView, data, position)
    }

    override fun getItemCount() = dataList.size
}
