/*
 * Base for the preview page's bottom sheets that pick a photo kind, show its price and start
 * payment. Subclasses set photoType, allBeauty and templateCount, then call changePayElePrice to
 * refresh the price, and paying hands those choices to the activity. onCreate runs initData before
 * initEvent, so an override of either should call super to keep the price text and the close, zoom
 * and pay buttons working.
 */
package com.cymezo.pro.view.dialog.preview

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.extensions.setThrottledClickListener
import app.shape.util.setPriceText
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.util.stripTrailingZerosHundredths
import com.cymezo.pro.view.activity.PreviewPhotoActivity
import com.cymezo.pro.viewmodel.ProductionViewModel
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView

/**
 * 预览页的选择弹窗：选中的照片、价格、放大查看与支付。
 * 子类的布局需有 tvPreviewPayPrice、tvPreviewPay、ivPreviewClose、
 * iv_comm_photo_amplification 与 iv_intensive_beauty_amplification。
 */
abstract class BasePreviewDialog(protected val activity: PreviewPhotoActivity) :
    BottomPopupView(activity) {

    /**
     * Read through the activity on every access rather than cached, so it is always the activity's
     * own view model.
     */
    protected val model: ProductionViewModel get() = activity.model

    /**
     * 活动加载好的照片（已铺底色），按种类交给子类显示
     */
    val imageBitmap = MutableLiveData<Pair<PhotoType, Bitmap>>()

    var photoType = PhotoType.NONE
    var allBeauty = false
    var multipleBackground = false
    var templateCount = 1

    /**
     * Zoom popups supplied by subclasses. While they are null, their zoom buttons do nothing.
     */
    protected var intensiveBeautyPhotoDialog: BasePopupView? = null
    protected var commPhotoDialog: BasePopupView? = null

    override fun onCreate() {
        super.onCreate()
        initData()
        initEvent()
    }

    open fun initData() {
        changePayElePrice()
    }

    open fun initEvent() {
        findViewById<View>(R.id.ivPreviewClose).setThrottledClickListener { dismiss() }
        findViewById<View>(R.id.iv_intensive_beauty_amplification).setThrottledClickListener {
            intensiveBeautyPhotoDialog?.show()
        }
        findViewById<View>(R.id.iv_comm_photo_amplification).setThrottledClickListener {
            commPhotoDialog?.show()
        }
        findViewById<View>(R.id.tvPreviewPay).setThrottledClickListener {
            // Paying with nothing chosen shows a toast and keeps the sheet open. Otherwise the
            // sheet closes before payment starts.
            if (photoType == PhotoType.NONE) {
                ToastUtil.showToast("请先选择照片")
                return@setThrottledClickListener
            }
            dismiss()
            activity.pay(photoType == PhotoType.INTENSIVE_BEAUTY, allBeauty)
        }
    }

    /**
     * 按选中的照片显示应付价格
     */
    fun changePayElePrice() {
        val priceView = findViewById<TextView>(R.id.tvPreviewPayPrice)
        if (photoType == PhotoType.NONE) {
            priceView.text = "请选择照片"
            return
        }
        // The retouch flag, the all-beauty flag and the template count together decide the price
        // shown.
        val price = activity.elePrice(photoType == PhotoType.INTENSIVE_BEAUTY, allBeauty, templateCount)
        priceView.setPriceText(price.stripTrailingZerosHundredths(), 14, 18)
    }
}
