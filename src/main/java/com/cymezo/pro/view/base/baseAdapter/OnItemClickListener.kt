package com.cymezo.pro.view.base.baseAdapter

import android.view.View

/**
 * Receives the clicked row view, its bind-time position and the bound item.
 */
interface OnItemClickListener<T> {
    fun onItemClick(v: View, position: Int, item: T)
}
