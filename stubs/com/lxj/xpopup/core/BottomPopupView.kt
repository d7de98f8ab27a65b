/* Stand-in for XPopup's BottomPopupView (com.lxj.xpopup, not served): a full-width popup at the bottom. */
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

open class BottomPopupView(context: Context) : BasePopupView(context) {
    override val popupGravity: Int get() = Gravity.BOTTOM
}
