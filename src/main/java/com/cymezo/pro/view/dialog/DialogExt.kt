/*
 * Shows a popup view through an XPopup builder, skipping null or already-showing dialogs, with
 * outside-touch and back-press dismissal switched together.
 */
package com.cymezo.pro.view.dialog

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

fun BasePopupView?.open(dismissAble: Boolean = true) {
    this?.let { dialog ->
        if (!dialog.isShow)
            XPopup.Builder(dialog.context)
                .dismissOnTouchOutside(dismissAble)
                .dismissOnBackPressed(dismissAble)
                .asCustom(dialog)
                .show()
    }
}
