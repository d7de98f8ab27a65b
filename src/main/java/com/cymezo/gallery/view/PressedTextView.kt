/*
 * A text button that drops to 60% opacity while pressed and returns to full opacity on release.
 */
package com.cymezo.gallery.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 按下时变暗的文字按钮
 */
class PressedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Alpha is set after super on every pressed-state change, so it always follows the view's
        // pressed state.
        alpha = if (pressed) 0.6f else 1f
    }
}
