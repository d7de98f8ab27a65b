/*
 * Stand-in for XPopup's ConfirmPopupView (com.lxj.xpopup, not served). Its bound layout holds the
 * views tv_title, tv_content, tv_cancel and tv_confirm (any it lacks are skipped).
 */
package com.lxj.xpopup.impl

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Setters only store texts and listeners, so they take effect only if called before onCreate
 * copies them into whichever bound views exist; an empty title or content hides its view, and each
 * button dismisses before calling its listener.
 */
open class ConfirmPopupView(context: Context, private val bindLayoutId: Int) : CenterPopupView(context) {
    private var title: CharSequence? = null
    private var content: CharSequence? = null
    protected var hint: CharSequence? = null
    private var cancelText: CharSequence? = null
    private var confirmText: CharSequence? = null
    private var confirmListener: OnConfirmListener? = null
    protected var cancelListener: OnCancelListener? = null
    var isHideCancel = false

    override fun getImplLayoutId(): Int = bindLayoutId

    fun setTitleContent(title: CharSequence?, content: CharSequence?, hint: CharSequence?) {
        this.title = title
        this.content = content
        this.hint = hint
    }

    fun setCancelText(text: CharSequence?) {
        cancelText = text
    }

    fun setConfirmText(text: CharSequence?) {
        confirmText = text
    }

    fun setListener(confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?) {
        this.confirmListener = confirmListener
        this.cancelListener = cancelListener
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_title)?.apply {
            if (title.isNullOrEmpty()) visibility = View.GONE else text = title
        }
        findViewById<TextView>(R.id.tv_content)?.apply {
            if (content.isNullOrEmpty()) visibility = View.GONE else text = content
        }
        findViewById<TextView>(R.id.tv_cancel)?.apply {
            if (!cancelText.isNullOrEmpty()) text = cancelText
            if (isHideCancel) visibility = View.GONE
            setOnClickListener {
                dismiss()
                cancelListener?.onCancel()
            }
        }
        findViewById<TextView>(R.id.tv_confirm)?.apply {
            if (!confirmText.isNullOrEmpty()) text = confirmText
            setOnClickListener { onConfirmClick() }
        }
    }

    protected open fun onConfirmClick() {
        dismiss()
        confirmListener?.onConfirm()
    }
}
