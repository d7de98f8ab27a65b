/*
 * Lists an order's photos with their colour names and hands back the URL of the one tapped,
 * closing itself first.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.ProfessionalIDPhoto.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 订单有多张照片（多底色）时选择其中一张，回传其 url
 */
class ChooseOrderPhotoDialog(context: Context) : CenterPopupView(context) {

    /**
     * Both lists are read once in onCreate to build the adapter, so assign them before the popup
     * is shown. Reassigning them afterwards has no effect. colorName may be null or shorter than
     * urls.
     */
    var urls: List<String> = emptyList()
    var colorName: List<String?>? = null
    private var onItemSelected: ((String) -> Unit)? = null

    fun setOnItemSelectedListener(listener: (String) -> Unit) {
        onItemSelected = listener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_choose_photo

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_title).text = "选择照片"
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.rv_photo).adapter = PhotoNameAdapter(urls, colorName) { position ->
            dismiss()
            onItemSelected?.invoke(urls[position])
        }
    }
}
