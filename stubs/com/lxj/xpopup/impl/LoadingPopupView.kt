/*
 * Stand-in for XPopup's LoadingPopupView (com.lxj.xpopup, not served): shows its bound layout (an
 * indicator and, if the layout has tv_title, the title) until dismissed.
 */
package com.lxj.xpopup.impl

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.CenterPopupView

class LoadingPopupView(context: Context, private val bindLayoutId: Int) : CenterPopupView(context) {
    private var title: CharSequence? = null

    override fun getImplLayoutId(): Int = bindLayoutId

    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_title)?.apply {
            if (title.isNullOrEmpty()) visibility = View.GONE else text = title
        }
    }
}
