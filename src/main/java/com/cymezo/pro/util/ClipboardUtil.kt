/*
 * Puts text on the system clipboard as a plain-text clip labelled "text", then shows a toast
 * confirming the copy.
 */
package com.cymezo.pro.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {
    fun copy(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        ToastUtil.showToast("已复制")
    }
}
