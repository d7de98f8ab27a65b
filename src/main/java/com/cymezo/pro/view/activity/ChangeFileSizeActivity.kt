/*
 * Lets the user pick a photo, enter minimum and maximum file sizes in KB, and submit it for
 * resizing through ChangeFileSizeViewModel. The selected uri is set by album() and must exist
 * before modify() validates the inputs, compresses the photo off the main thread and calls
 * upImage. When the model publishes an upload key, initUI reads both size fields again, converts
 * them to bytes and calls modify. The resulting order then opens either the order details screen
 * or the payment screen. Errors from either step dismiss the progress bar and are shown as toasts.
 */
package com.cymezo.pro.view.activity

import android.content.Intent
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import app.extensions.compressToBytes
import app.extensions.handleBaseCodeResult
import app.extensions.launchCoroutine
import app.extensions.loadBitmapFromUri
import app.extensions.setHintStyle
import app.extensions.toTouchListener
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.util.Logger
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.dialog.ChangeFileSizeTipsDialog
import com.cymezo.pro.viewmodel.ChangeFileSizeViewModel
import com.lxj.xpopup.XPopup
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChangeFileSizeActivity : BaseActivity() {
    companion object {
        const val TAG = "ChangeFileSizeActivity"
    }

    /**
     * Its upKey, order and error LiveData are observed in initUI, and upImage and modify are the
     * only calls made on it here.
     */
    val model: ChangeFileSizeViewModel by viewModels()

    // 用户所选择的图片
    private var uri: Uri? = null

    override fun getView(): Int =
        R.layout.activity_change_file_size

    private fun album() {
        MobclickAgent.onEvent(this, "modify_upload")
        // After a pick, the photo replaces the add layout and the tips become visible; picking
        // again just overwrites uri.
        openGallery { uri ->
            this.uri = uri
            // 显示所选照片，隐藏添加按钮
            findViewById<ImageView>(R.id.ivPhoto).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutAdd).visibility = View.GONE
            findViewById<TextView>(R.id.tvTips).visibility = View.VISIBLE
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.ivPhoto))
        }
    }

    private suspend fun formatPhoto(): ByteArray? {
        return withContext(Dispatchers.IO) {
            // The safe call means a null bitmap yields a null array, which is passed to upImage
            // unchanged.
            loadBitmapFromUri(uri = uri!!)?.compressToBytes()
        }
    }

    private fun showDescription() {
        XPopup.Builder(this@ChangeFileSizeActivity)
            .asCustom(ChangeFileSizeTipsDialog(this@ChangeFileSizeActivity)).show()
    }

    /**
     * Checks run in order: photo, at least one size field, min range, max range, then min versus
     * max; the first failure shows a toast and stops.
     */
    private fun modify() = launchCoroutine {
        if (uri == null) {
            ToastUtil.showToast("请上传照片")
            return@launchCoroutine
        }
        // Only both blank is rejected, so filling just one bound is enough.
        if (findViewById<EditText>(R.id.etMin).text.isBlank() &&
            findViewById<EditText>(R.id.etMax).text.isBlank()
        ) {
            ToastUtil.showToast("请填写文件大小")
            return@launchCoroutine
        }
        try {
            // Text that is not an integer, such as "abc", parses to null and skips every check on
            // that bound.
            val et_min = findViewById<EditText>(R.id.etMin).text.toString().toIntOrNull()
            // 文件最小不能小于5kb
            if (et_min != null && et_min < 5) {
                ToastUtil.showToast("文件大小最小值不可小于5KB")
                return@launchCoroutine
            } else if (et_min != null && et_min > 5 * 1024) {
                ToastUtil.showToast("文件大小最小值不可大于5120KB")
                return@launchCoroutine
            }
            val et_max = findViewById<EditText>(R.id.etMax).text.toString().toIntOrNull()
            if (et_max != null && et_max > 5 * 1024) {
                ToastUtil.showToast("文件大小最大值不可大于5120KB")
                return@launchCoroutine
            } else if (et_max != null && et_max < 5) {
                ToastUtil.showToast("文件大小最大值不可小于5KB")
                return@launchCoroutine
            }
            // Compared only when both parse: min 10 and max 8 pass the range checks but fail here.
            if (et_max != null && et_min != null && et_max < et_min) {
                ToastUtil.showToast("文件大小最大值不可小于最小值")
                return@launchCoroutine
            }
            // Dismissed later by the order or error observer.
            showProgressBar()
            launchCoroutine {
                model.upImage(formatPhoto())
            }
        } catch (ex: Exception) {
        }
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<EditText>(R.id.etMin).let {
            it.setHintStyle(textSize = 14, textColor = "#80363636")
        }
        findViewById<EditText>(R.id.etMax).let {
            it.setHintStyle(textSize = 14, textColor = "#80363636")
        }
        findViewById<ImageView>(R.id.ivPhoto).apply {
            isClickable = true
            // The photo reopens the gallery only on a double tap, while layoutAdd responds to a
            // single click.
            setOnTouchListener(GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    album()
                    return true
                }
            }).toTouchListener())
        }
        findViewById<LinearLayout>(R.id.layoutAdd).setOnClickListener {
            album()
        }
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            MobclickAgent.onEvent(this,"modify_save")
            modify()
        }
        findViewById<ImageView>(R.id.ivDescription).setOnClickListener { showDescription() }

        // These click listeners only send analytics events.
        findViewById<EditText>(R.id.etMin).apply {

            setOnClickListener {
                Logger.d("etMin.doAfterTextChanged")
                MobclickAgent.onEvent(this@ChangeFileSizeActivity,"modify_min")
            }
        }
        findViewById<EditText>(R.id.etMax).apply {

            setOnClickListener {
                MobclickAgent.onEvent(this@ChangeFileSizeActivity,"modify_max")
            }
        }
    }

    override fun initUI() {
        // A null key is ignored. The fields are read at this moment rather than at Save, so 20 KB
        // becomes 20 * 1024 = 20480 bytes. The list is always [min, max], and a field that does
        // not parse becomes null.
        model.upKey.observe(this) {
            it ?: return@observe
            // 首先拿到用户输入的最小值和最大值（KB），转换成字节
            val minSize = findViewById<EditText>(R.id.etMin).text.toString().toIntOrNull()?.toLong()?.times(1024)
            val maxSize = findViewById<EditText>(R.id.etMax).text.toString().toIntOrNull()?.toLong()?.times(1024)

            model.modify(it, listOf(minSize, maxSize))
        }
        model.order.observe(this) {
            dismissProgressBar()
            it.handleBaseCodeResult({
                val result = it.result!!
                // A payment_state of 1 opens order details and 2 opens payment with the configured
                // price; any other value starts nothing.
                if (result.payment_state == 1) {
                    Intent(this, OrderDetailsActivity::class.java).apply {
                        putExtra("order_id", result.order_id)
                        startActivity(this)
                    }
                } else if (result.payment_state == 2) {
                    Intent(this, PayActivity::class.java).apply {
                        putExtra("orderId", result.order_id)
                        putExtra("fromWhere", TAG)
                        putExtra("fee", AppSettings.modifyFilePrice)
                        startActivity(this)
                    }
                }
            }, { error ->
                ToastUtil.showToast(error)
            })
        }
        model.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
        // The flag is cleared before showing, so the dialog opens automatically only on the first
        // visit.
        if (AppSettings.isFirstShowChangeFileSizeDialog) {
            AppSettings.isFirstShowChangeFileSizeDialog = false
            showDescription()
        }
    }
}
