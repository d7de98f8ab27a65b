/*
 * Callback for a tag click, given the layout and the tag's index.
 */
package com.cymezo.pro.view.customView.Tag

interface OnTagClickListener {
    fun onItemClick(parent: FlowTagLayout?, position: Int)
}
