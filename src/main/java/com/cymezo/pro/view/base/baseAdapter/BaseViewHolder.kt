/*
 * Holder that looks views up by id on every call without caching; an id missing from the item
 * layout throws when the result is used as non-null.
 */
package com.cymezo.pro.view.base.baseAdapter

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun getView(@IdRes id: Int): View = itemView.findViewById(id)

    fun setText(@IdRes id: Int, text: CharSequence?) {
        itemView.findViewById<TextView>(id).text = text
    }
}
