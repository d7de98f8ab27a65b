/*
 * Single-line text field whose keyboard action key is set to search. Pressing that key hands the
 * field's current text to a registered listener.
 */
package com.cymezo.pro.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText

/**
 * 键盘上的搜索键触发 OnSearchClickListener
 */
class SearchEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnSearchClickListener {
        fun onSearchClick(text: String)
    }

    private var onSearchClickListener: OnSearchClickListener? = null

    init {
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        isSingleLine = true
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClickListener?.onSearchClick(text.toString())
                // Returning true marks the search action as consumed, and other actions return
                // false so default handling still runs. With no listener set, the key is still
                // consumed.
                true
            } else false
        }
    }

    fun setOnSearchClickListener(listener: OnSearchClickListener) {
        onSearchClickListener = listener
    }
}
