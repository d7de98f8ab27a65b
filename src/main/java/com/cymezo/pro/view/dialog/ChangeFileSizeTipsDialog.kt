/*
 * Centered popup showing an explanation about changing file size, with one button that closes it.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.view.View
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 修改文件大小的说明
 */
class ChangeFileSizeTipsDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_change_file_size_tips

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.tv_confirm).setOnClickListener { dismiss() }
    }
}
