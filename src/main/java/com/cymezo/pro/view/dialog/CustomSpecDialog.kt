/*
 * Turns a pixel width and height typed by the user into a custom spec and opens the spec details
 * screen with it. The spec carries every colour in backgrounds, a fixed 300 ppi and millimetre
 * sizes derived from the pixels. isIntensiveBeauty is passed along unchanged as an extra. Both
 * fields must be set before the confirm button is tapped.
 */
package com.cymezo.pro.view.dialog

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.PhotoParams
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.activity.SpecDetailsActivity
import com.cymezo.pro.view.base.BaseActivity
import com.lxj.xpopup.core.CenterPopupView

/**
 * 自定义尺寸：输入像素宽高，按 300 ppi 折算毫米，以全部底色打开规格详情
 */
class CustomSpecDialog(private val activity: BaseActivity) : CenterPopupView(activity) {

    var backgrounds: List<SpecColorBean> = emptyList()
    var isIntensiveBeauty = false

    override fun getImplLayoutId(): Int = R.layout.dialog_custom_spec

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivCustomSpecClose).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvCustomSpecConfirm).setOnClickListener {
            val width = findViewById<EditText>(R.id.etCustomSpecWidth).text.toString().toIntOrNull()
            val height = findViewById<EditText>(R.id.etCustomSpecHeight).text.toString().toIntOrNull()
            // Blank, non-numeric, zero or negative input shows a toast and keeps the dialog open.
            if (width == null || height == null || width <= 0 || height <= 0) {
                ToastUtil.showToast("请输入正确的像素尺寸")
                return@setOnClickListener
            }
            val ppi = 300
            // Millimetres are px × 25.4 / ppi, truncated. For example, 295 px gives 24.97 and is
            // stored as 24, and 413 px gives 34.97 and is stored as 34.
            val specInfo = SpecInfoBean(
                photo_params = PhotoParams(
                    background_color = backgrounds,
                    px_size = listOf(width.toString(), height.toString()),
                    mm_size = listOf(width, height).map { (it * 25.4 / ppi).toInt().toString() },
                    spec_name = "自定义尺寸",
                    ppi = ppi
                ),
                isCustom = true
            )
            dismiss()
            activity.startActivity(Intent(activity, SpecDetailsActivity::class.java).apply {
                putExtra("specInfo", specInfo)
                putExtra("isIntensiveBeauty", isIntensiveBeauty)
            })
        }
    }
}
