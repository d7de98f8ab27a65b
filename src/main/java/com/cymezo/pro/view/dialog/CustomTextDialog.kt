/*
 * Collects a line of text for the photo. Cancel clears the field and tells the listener to drop
 * the text. Confirm trims the input and, if anything remains, hands it to the listener and closes.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.ToastUtil
import com.lxj.xpopup.core.CenterPopupView

/**
 * 定制文字：确定交出输入的文字，清除则去掉照片上的文字
 */
class CustomTextDialog(context: Context) : CenterPopupView(context) {

    private var onCancel: (() -> Unit)? = null
    private var onConfirm: ((String) -> Unit)? = null

    fun setOnCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    fun setOnConfirmListener(listener: (String) -> Unit) {
        onConfirm = listener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_custom_text

    override fun onCreate() {
        super.onCreate()
        // Cancel always closes the dialog, even when no listener is set.
        findViewById<TextView>(R.id.tvCustomTextCancel).setOnClickListener {
            findViewById<EditText>(R.id.etCustomText).setText("")
            onCancel?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.tvCustomTextConfirm).setOnClickListener {
            val text = findViewById<EditText>(R.id.etCustomText).text.toString().trim()
            // Whitespace-only input counts as empty, so it shows a toast and keeps the dialog open
            // instead of passing on a blank string.
            if (text.isEmpty()) {
                ToastUtil.showToast("请输入文字")
                return@setOnClickListener
            }
            onConfirm?.invoke(text)
            dismiss()
        }
    }
}
