/* Stand-in for XPopup's OnInputConfirmListener (com.lxj.xpopup, not served). */
package com.lxj.xpopup.interfaces

fun interface OnInputConfirmListener {
    fun onConfirm(text: String)
}
