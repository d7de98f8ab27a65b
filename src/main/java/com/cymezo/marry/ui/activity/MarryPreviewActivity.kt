/*
 * Shows the first image of a finished wedding-photo task. A missing or blank taskId closes the
 * screen at once. A thrown request, a code other than 200 or an empty result list shows a toast
 * instead of the image.
 */
package com.cymezo.marry.ui.activity

import android.widget.ImageView
import app.extensions.launchCoroutine
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import retrofit2.await

/**
 * 结婚照预览：按 taskId 取制作结果并显示
 */
class MarryPreviewActivity : BaseActivity() {

    override fun getView(): Int {
        return R.layout.activity_marry_preview
    }

    override fun initUI() {
        val taskId = intent.getStringExtra("taskId")
        if (taskId.isNullOrBlank()) {
            ToastUtil.showToast("制作结果异常！")
            finish()
            // return keeps initUI from starting the request after finish.
            return
        }
        showProgressBar()
        launchCoroutine {
            val result = try {
                HttpProvider.httpService.taskResult(taskId).await()
            } catch (e: Exception) {
                // Every exception becomes null, so the progress bar is dismissed on each path.
                null
            }
            dismissProgressBar()
            if (result == null || result.code != 200 || result.result.isEmpty()) {
                // When the server answered, its error text is shown; with no answer, the network
                // message is shown.
                ToastUtil.showToast(result?.error ?: "网络异常，请重试")
            } else {
                Glide.with(this@MarryPreviewActivity).load(result.result.first().image_url)
                    .into(findViewById<ImageView>(R.id.iv_marry_preview))
            }
        }
    }
}
