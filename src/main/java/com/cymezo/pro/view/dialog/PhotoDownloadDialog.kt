/*
 * Shows a popup while an order's photo URLs are saved to the gallery, then shows a toast with the
 * outcome and closes itself. launch turns off back and outside dismissal, which leaves the task's
 * callback to close it.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import com.cymezo.pro.util.PhotoDownloadTask
import com.cymezo.pro.util.ToastUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * 把订单的电子照存入相册，存完提示并关闭
 */
class PhotoDownloadDialog(context: Context, private val ele: InfoOrderEle) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_photo_download

    override fun onCreate() {
        super.onCreate()
        PhotoDownloadTask(context, ele.order_id, ele.url) { saved ->
            ToastUtil.showToast(if (saved > 0 && saved == ele.url.size) "已保存到手机相册" else "保存失败，请重试")
            dismiss()
        }
    }

    companion object {
        fun launch(context: Context, ele: InfoOrderEle) {
            XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(PhotoDownloadDialog(context, ele))
                .show()
        }
    }
}
