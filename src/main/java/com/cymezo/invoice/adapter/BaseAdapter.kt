package com.cymezo.invoice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(private val data: MutableList<T>, private val layout: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((Int, View, T) -> Unit)? = null

    abstract fun convert(item: View, element: T, position: Int)

    fun setData(list: List<T>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int, View, T) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = data[position]
        holder.itemView.setOnClickListener { onItemClick?.invoke(position, it, element) }
        convert(holder.itemView, element, position)
    }

    override fun getItemCount(): Int = data.size
}
