/*
 * Single-line text that scrolls without end; reporting itself as always focused lets the marquee
 * run without real focus.
 */
package com.cymezo.pro.view.customView

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 单行跑马灯文字，不需要获取焦点
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // −1 means the marquee repeats forever.
        marqueeRepeatLimit = -1
    }

    override fun isFocused() = true
}
