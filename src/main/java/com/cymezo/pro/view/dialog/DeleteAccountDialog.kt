/*
 * Asks the user to confirm deleting their account. Cancel just closes, while confirm closes and
 * then runs the callback given to setOnConfirm.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.view.View
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 注销账号前的确认
 */
class DeleteAccountDialog(context: Context) : CenterPopupView(context) {

    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirm(onConfirm: () -> Unit) {
        this.onConfirm = onConfirm
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_delete_account

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // With no callback set, confirming only closes the popup.
            onConfirm?.invoke()
        }
    }
}
