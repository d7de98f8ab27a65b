/*
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served): the popup is a view holding its
 * layout (getImplLayoutId), shown in a plain Dialog. The layout is inflated and onCreate runs once,
 * on the first show; the popup is a LifecycleOwner, resumed while it shows.
 */
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class BasePopupView(context: Context) : FrameLayout(context), LifecycleOwner {

    var popupInfo = PopupInfo()

    var isShow = false
        private set

    private val lifecycleRegistry = LifecycleRegistry(this)
    private var dialog: Dialog? = null
    private var created = false

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    protected open fun getImplLayoutId(): Int = 0

    protected open fun onCreate() {}

    /** Where the dialog window sits on the screen. */
    protected open val popupGravity: Int get() = Gravity.CENTER

    internal fun createContent() {
        if (created) return
        created = true
        if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
        onCreate()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    /**
     * Shows the popup at once with no animation, unlike XPopup, which animates a popup in when it
     * shows.
     */
    open fun show(): BasePopupView {
        if (isShow) return this
        createContent()
        val popupDialog = dialog ?: PopupDialog().also { dialog = it }
        popupDialog.show()
        isShow = true
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        if (popupInfo.autoOpenSoftInput) openSoftInput()
        return this
    }

    /**
     * Closes the dialog straight away, unlike XPopup, which first plays the popup's dismiss
     * animation.
     */
    open fun dismiss() {
        if (isShow) dialog?.dismiss()
    }

    fun delayDismiss(delay: Long) {
        Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, delay)
    }

    private fun openSoftInput() {
        val input = firstEditText(this) ?: return
        input.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun firstEditText(group: ViewGroup): EditText? {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is EditText -> return child
                is ViewGroup -> firstEditText(child)?.let { return it }
            }
        }
        return null
    }

    private inner class PopupDialog : Dialog(context) {
        init {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(this@BasePopupView)
            window?.setGravity(popupGravity)
            if (popupGravity == Gravity.BOTTOM) {
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
            setCanceledOnTouchOutside(true)
            setOnDismissListener {
                isShow = false
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }
        }

        // The switches are read at each key or touch, so they may change while the popup shows.
        override fun onBackPressed() {
            if (popupInfo.isDismissOnBackPressed) super.onBackPressed()
        }

        override fun onTouchEvent(event: MotionEvent): Boolean =
            if (popupInfo.isDismissOnTouchOutside) super.onTouchEvent(event) else false
    }
}
