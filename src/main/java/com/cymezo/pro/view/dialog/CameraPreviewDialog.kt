/*
 * Shows a just-captured photo in a popup that launch makes closable only by its two buttons. The
 * image is decoded from the raw bytes when the popup is created. Retake simply closes the popup,
 * while use closes it and then runs the confirm callback.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * 拍摄后的预览：重拍关闭，使用照片交给 onConfirm
 */
class CameraPreviewDialog(
    context: Context,
    private val data: ByteArray,
    private val onConfirm: () -> Unit
) : CenterPopupView(context) {

    companion object {
        fun launch(context: Context, data: ByteArray, onConfirm: () -> Unit) {
            XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(CameraPreviewDialog(context, data, onConfirm))
                .show()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_camera_preview

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivCameraPreview)
            .setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.size))
        findViewById<TextView>(R.id.tvCameraRetake).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvCameraUse).setOnClickListener {
            dismiss()
            onConfirm()
        }
    }
}
