/*
 * Runs a two-step photo check: the user first picks an exam from a list, then supplies a photo
 * from the gallery or from a past order and submits it. The view model provides the exam list, an
 * upload key and the verification result as observed values. Once an upload yields a key, the
 * activity calls verify with the selected exam's review_type, and the result opens either order
 * details or payment. The uri and url fields hold the current photo source; each pick path clears
 * the other field, and the step-2 button submits whichever is set. Back from step 2 returns to
 * step 1 instead of closing.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import app.extensions.toTouchListener
import app.extensions.handleBaseCodeResult
import app.extensions.launchCoroutine
import androidx.activity.viewModels

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.adapter.ExamAdapter
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.dialog.VerifyChooseTypeDialog
import com.cymezo.pro.viewmodel.PhotoVerifyViewModel
import com.umeng.analytics.MobclickAgent

import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_photo_verify.*

class PhotoVerifyActivity : BaseActivity() {

    private val model: PhotoVerifyViewModel by viewModels()
    private val examAdapter: ExamAdapter by lazy {
        ExamAdapter()
    }

    // Address of a photo taken from an order; set in onActivityResult and cleared when a gallery
    // image is picked.
    private var url: String? = null

    // Local gallery image; cleared when an order photo comes back, so the two sources never both
    // come from the latest pick.
    private var uri: Uri? = null

    override fun getView() = R.layout.activity_photo_verify

    override fun initEvent() {
        super.initEvent()
        iv_choose_photo.setOnClickListener {
            showChooseTypeDialog()
        }

        // Double tap on the loaded photo reopens the source chooser
        iv_photo.apply {
            isClickable = true
            GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDoubleTap(e: MotionEvent?): Boolean {
                        showChooseTypeDialog()
                        return true
                    }
                }
            ).also {
                setOnTouchListener(
                    it.toTouchListener()
                )
            }
        }

        // Pull-to-refresh reloads the exam list; the spinner is stopped by either the exams or the
        // error observer.
        refresh_layout.setOnRefreshListener {
            model.getExam()
        }
    }

    private fun showChooseTypeDialog() {
        // Analytics event is logged each time the chooser opens, whether from the placeholder or a
        // double tap.
        MobclickAgent.onEvent(this, "verify_upload")
        VerifyChooseTypeDialog(this@PhotoVerifyActivity).apply {
            setAlbumClickListener {
                MobclickAgent.onEvent(this@PhotoVerifyActivity, "upload_photo")
                album()
            }
            setImportClickListener {
                MobclickAgent.onEvent(this@PhotoVerifyActivity, "upload_order")
                getOrderPhoto()
            }
            XPopup.Builder(this@PhotoVerifyActivity)
                    .asCustom(this)
                    .show()
        }
    }

    override fun initUI() {
        rv_exam.adapter = examAdapter
        // Starts on step 1 so the exam list shows before the upload area.
        switchingSteps(1)

        model.run {
            // Errors may come from exam loading or from upload and verify, so both the refresh
            // spinner and the progress bar are cleared.
            error.observe(this@PhotoVerifyActivity) {
                refresh_layout.finishRefresh()
                dismissProgressBar()
                ToastUtil.showToast(it)
            }
            exams.observe(this@PhotoVerifyActivity) {
                refresh_layout.finishRefresh()
                examAdapter.setData(it)
            }
            verifyResult.observe(this@PhotoVerifyActivity) {
                dismissProgressBar()

                // The first lambda handles a successful result and dereferences result with !!, so
                // success is expected to carry one; the second shows the error as a long toast.
                it.handleBaseCodeResult(
                        {
                    // A payment_state of 1 opens order details under the key order_id; any other
                    // value opens PayActivity with orderId, fee and this activity's TAG as
                    // fromWhere.
                    if (it.result!!.payment_state == 1) {
                        val intent = Intent(this@PhotoVerifyActivity, OrderDetailsActivity::class.java)
                        intent.putExtra("order_id", it.result.order_id)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@PhotoVerifyActivity, PayActivity::class.java)
                        intent.putExtra("orderId", it.result.order_id)
                        intent.putExtra("fromWhere", TAG)
                        intent.putExtra("fee", it.result.fee)
                        startActivity(intent)
                    }
                },
                        { error ->
                            ToastUtil.showToast(error, Toast.LENGTH_LONG)
                        }
                )
            }
            // The upload key starts verification with the adapter's current selection;
            // getDataOrNull is asserted non-null, so an exam must be selected before uploading.
            upKey.observe(this@PhotoVerifyActivity) {
                if (it != null) {
                    val dataOrNull = examAdapter.getDataOrNull()
                    model.verify(dataOrNull!!.review_type, it)
                }
            }

            // Initial exam load, issued after all observers are attached.
            getExam()
        }
    }

    /** 选择本地相册 */
    private fun album() {
        // No progress bar is shown for gallery loads, unlike the order path; dismissProgressBar in
        // loadImage is then harmless.
        openGallery {
            uri = it
            url = null
            loadImage(it, 0)
        }
    }

    /** 从订单获取 */
    private fun getOrderPhoto() {
        // The chosen order's photo address comes back through onActivityResult under
        // GET_ORDER_PHOTO.
        startActivityForResult(
                Intent(this, ChooseOrderActivity::class.java),
                GET_ORDER_PHOTO
        )
    }

    // Retries by recursion from onLoadFailed: attempts run with retryCount 0, 1, 2 and 3, and a
    // fifth call with 4 stops and shows the failure toast. This variant sizes the bitmap to
    // iv_photo's current width and height and shows tv_upload_tips.
    private fun loadImage(uri: Uri, retryCount: Int = 0) {
        if (retryCount > 3) {
            dismissProgressBar()
            ToastUtil.showToast("加载失败请重试")
            return
        }
        Glide.with(this@PhotoVerifyActivity)
                .asBitmap()
                .load(uri)
                .override(iv_photo.width, iv_photo.height)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        dismissProgressBar()
                        iv_photo.visibility = View.VISIBLE
                        iv_choose_photo.visibility = View.GONE
                        tv_upload_tips.visibility = View.VISIBLE
                        iv_photo.setImageBitmap(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        loadImage(uri, retryCount + 1)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        /** 空方法 */
                    }
                })
    }

    // Same retry scheme as the Uri variant, but loads at the source size and shows tv_tips instead
    // of tv_upload_tips.
    private fun loadImage(url: String, retryCount: Int = 0) {
        if (retryCount > 3) {
            dismissProgressBar()
            ToastUtil.showToast("加载失败请重试")
            return
        }
        Glide.with(this@PhotoVerifyActivity)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        dismissProgressBar()
                        iv_photo.visibility = View.VISIBLE
                        iv_choose_photo.visibility = View.GONE
                        tv_tips.visibility = View.VISIBLE
                        iv_photo.setImageBitmap(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        loadImage(url, retryCount + 1)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        /** 空方法 */
                    }
                })
    }

    /** 切换页面 */
    private fun switchingSteps(number: Int) {
        // Values other than 1 and 2 change nothing.
        when (number) {
            1 -> {
                rv_exam.visibility = View.VISIBLE
                upload_layout.visibility = View.GONE
                tv_step_title.text = "选择考试"
                btn_next.text = "下一步"
                // The button's listener is replaced on every switch so its action matches the
                // visible step.
                btn_next.setOnClickListener {
                    MobclickAgent.onEvent(this, "verify_next")
                    // Step 2 is reachable only once the exam list has data.
                    if (examAdapter.dataList.isNotEmpty()) {
                        switchingSteps(2)
                    }
                }
            }
            2 -> {
                rv_exam.visibility = View.GONE
                upload_layout.visibility = View.VISIBLE
                tv_step_title.text = "上传照片"
                btn_next.text = "审核并导出图片"
                btn_next.setOnClickListener {
                    MobclickAgent.onEvent(this, "verify_save")
                    // Both checks run in order; because each pick path nulls the other field, at
                    // most one request starts, and with no photo chosen the button does nothing.
                    launchCoroutine {
                        uri?.run {
                            showProgressBar()
                            model.upImage(this)
                        }

                        url?.run {
                            showProgressBar()
                            model.reUpload(this)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so cancelling the order chooser keeps the current photo.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                GET_ORDER_PHOTO -> {
                    uri = null
                    // Asserts that the result intent and its url extra are present.
                    url = data!!.getStringExtra("url")!!
                    showProgressBar()
                    loadImage(url!!, 0)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Returning to step 1 keeps uri and url, so the chosen photo is still submitted after
        // going forward again.
        if (upload_layout.visibility == View.VISIBLE) {
            switchingSteps(1)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Request code for ChooseOrderActivity, matched in onActivityResult.
         */
        const val GET_ORDER_PHOTO = 0x111
        /**
         * Sent to PayActivity as fromWhere.
         */
        const val TAG = "PhotoVerifyActivity"
    }
}
