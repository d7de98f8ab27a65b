/*
 * Bottom sheet asking where the photo to check comes from: the local album or an existing paid
 * order. Each choice closes the sheet before running its callback, and cancel only closes it.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.view.View
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * 照片来源：本地相册或已付款订单
 */
class VerifyChooseTypeDialog(context: Context) : BottomPopupView(context) {

    /**
     * Both callbacks are optional, and an unset one makes its button only close the sheet.
     */
    private var albumClick: (() -> Unit)? = null
    private var importClick: (() -> Unit)? = null

    fun setAlbumClickListener(listener: () -> Unit) {
        albumClick = listener
    }

    fun setImportClickListener(listener: () -> Unit) {
        importClick = listener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_verify_choose_type

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.tv_album).setOnClickListener {
            dismiss()
            albumClick?.invoke()
        }
        findViewById<View>(R.id.tv_import).setOnClickListener {
            dismiss()
            importClick?.invoke()
        }
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
