/*
 * Stand-in for XPopup (com.lxj.xpopup, not served): the Builder with the switches the app uses and
 * its asCustom / asConfirm / asInputConfirm / asLoading. Each popup is shown in a plain Dialog.
 */
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.impl.InputConfirmPopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnInputConfirmListener

class XPopup {

    class Builder(private val context: Context) {
        private val popupInfo = PopupInfo()

        fun dismissOnBackPressed(dismiss: Boolean) = apply { popupInfo.isDismissOnBackPressed = dismiss }

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { popupInfo.isDismissOnTouchOutside = dismiss }

        /** Focuses the popup's first input and opens the keyboard when it shows. */
        fun autoOpenSoftInput(open: Boolean) = apply { popupInfo.autoOpenSoftInput = open }

        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.popupInfo = popupInfo
            return popupView
        }

        fun asConfirm(
            title: CharSequence?, content: CharSequence?, cancelBtnText: CharSequence?, confirmBtnText: CharSequence?,
            confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?, isHideCancel: Boolean, bindLayoutId: Int
        ): ConfirmPopupView {
            val popup = ConfirmPopupView(context, bindLayoutId)
            popup.setTitleContent(title, content, null)
            popup.setCancelText(cancelBtnText)
            popup.setConfirmText(confirmBtnText)
            popup.setListener(confirmListener, cancelListener)
            popup.isHideCancel = isHideCancel
            popup.popupInfo = popupInfo
            return popup
        }

        fun asInputConfirm(
            title: CharSequence?, content: CharSequence?, inputContent: CharSequence?, hint: CharSequence?,
            confirmListener: OnInputConfirmListener?, cancelListener: OnCancelListener?, bindLayoutId: Int
        ): InputConfirmPopupView {
            val popup = InputConfirmPopupView(context, bindLayoutId)
            popup.setTitleContent(title, content, hint)
            popup.inputContent = inputContent
            popup.setListener(confirmListener, cancelListener)
            popup.popupInfo = popupInfo
            return popup
        }

        /** The layout is inflated at once, so its views can be looked up before the first show. */
        fun asLoading(title: CharSequence?, bindLayoutId: Int): LoadingPopupView {
            val popup = LoadingPopupView(context, bindLayoutId)
            popup.setTitle(title)
            popup.popupInfo = popupInfo
            popup.createContent()
            return popup
        }
    }
}
