/*
 * A centred popup that shows the wedding-photo guide layout; tapping its OK text closes it.
 */
package com.cymezo.marry.ui.dialog

import android.content.Context
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 结婚照拍摄指引
 */
class MarryGuideDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_marry_guide

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_marry_guide_ok).setOnClickListener { dismiss() }
    }
}
