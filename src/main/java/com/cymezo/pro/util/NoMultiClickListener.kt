/*
 * Click listener that drops any click arriving within 800 ms of the last accepted one and forwards
 * the rest to onNoMultiClick. The very first click always passes, because lastClickTime starts at
 * 0.
 */
package com.cymezo.pro.util

import android.view.View

abstract class NoMultiClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onNoMultiClick(v: View)

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime > 800) {
            lastClickTime = now
            onNoMultiClick(v)
        }
    }
}
