/*
 * Stand-in for XPopup's InputConfirmPopupView (com.lxj.xpopup, not served): the confirm popup with an
 * input, et_input in its bound layout, whose text goes to the listener.
 */
package com.lxj.xpopup.impl

import android.content.Context
import android.widget.EditText
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnInputConfirmListener

class InputConfirmPopupView(context: Context, bindLayoutId: Int) : ConfirmPopupView(context, bindLayoutId) {
    var inputContent: CharSequence? = null
    private var inputConfirmListener: OnInputConfirmListener? = null

    fun setListener(confirmListener: OnInputConfirmListener?, cancelListener: OnCancelListener?) {
        inputConfirmListener = confirmListener
        this.cancelListener = cancelListener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<EditText>(R.id.et_input)?.apply {
            hint = this@InputConfirmPopupView.hint
            setText(inputContent)
            setSelection(text.length)
        }
    }

    override fun onConfirmClick() {
        val text = findViewById<EditText>(R.id.et_input)?.text?.toString() ?: ""
        dismiss()
        inputConfirmListener?.onConfirm(text)
    }
}
