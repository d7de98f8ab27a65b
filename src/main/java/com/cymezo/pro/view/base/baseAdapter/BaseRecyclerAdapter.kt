/*
 * Adapter over a fixed list that inflates with the context it was given. Each bind attaches the
 * click callback and then calls convert, passing the list size so rows can depend on their place
 * in the list.
 */
package com.cymezo.pro.view.base.baseAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T>(
    private val context: Context,
    @LayoutRes private val layoutId: Int,
    private val data: List<T>
) : RecyclerView.Adapter<BaseViewHolder>() {

    private var onItemClickListener: OnItemClickListener<T>? = null

    abstract fun convert(holder: BaseViewHolder, position: Int, item: T, listSize: Int)

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        // Attached before convert, so convert may replace it; the position is the one at bind
        // time.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, position, item) }
        convert(holder, position, item, data.size)
    }

    override fun getItemCount() = data.size
}
