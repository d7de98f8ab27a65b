/* Stand-in for XPopup's OnCancelListener (com.lxj.xpopup, not served). */
package com.lxj.xpopup.interfaces

fun interface OnCancelListener {
    fun onCancel()
}
