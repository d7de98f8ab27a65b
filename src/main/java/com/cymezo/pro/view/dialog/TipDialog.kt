/*
 * Shows a search tip. The got-it button just closes it, while the don't-show-again button runs the
 * listener first and then closes.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 搜索小贴士；“不再提示”交给监听者
 */
class TipDialog(context: Context) : CenterPopupView(context) {

    private var listener: (() -> Unit)? = null

    fun setTipDialogListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_tip

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvTipKnow).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvTipNoMore).setOnClickListener {
            // Without a listener, both buttons behave the same.
            listener?.invoke()
            dismiss()
        }
    }
}
