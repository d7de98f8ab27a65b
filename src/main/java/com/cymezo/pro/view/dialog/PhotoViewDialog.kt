/*
 * Shows a bitmap enlarged in a centered popup. Tapping the image closes it.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 放大查看照片，点击关闭
 */
class PhotoViewDialog(context: Context) : CenterPopupView(context) {

    /**
     * Read once in onCreate, so assign it before showing. A null value leaves the view empty.
     */
    var bitmap: Bitmap? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_photo_view

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivPhotoView).apply {
            setImageBitmap(bitmap)
            setOnClickListener { dismiss() }
        }
    }
}
