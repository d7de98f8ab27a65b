/*
 * Lets the user pick which background colour to print by tapping one of the photos, and reports
 * the tapped position. It also holds the list adapter shared with the order photo picker, which
 * pairs each photo URL with a colour name.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.adapter.BaseAdapter
import com.lxj.xpopup.core.CenterPopupView

/**
 * 冲印前选择底色：每张照片一种底色，点选后回传其序号
 */
class PrintDialog(context: Context) : CenterPopupView(context) {

    /**
     * Receives an index into the URL list. The dialog stays open after a tap, so closing it is
     * left to the receiver.
     */
    var onItemClickNumber: ((Int) -> Unit)? = null

    private var urls: List<String> = emptyList()
    private var colorNames: List<String?> = emptyList()

    /**
     * Both setters must run before onCreate builds the adapter.
     */
    fun setUrl(urls: List<String>) {
        this.urls = urls
    }

    fun setColorName(colorNames: ArrayList<String>) {
        this.colorNames = colorNames
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_choose_photo

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_title).text = "选择冲印的底色"
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.rv_photo).adapter =
            PhotoNameAdapter(urls, colorNames) { position -> onItemClickNumber?.invoke(position) }
    }
}

/**
 * 照片加底色名称的列表项，PrintDialog 与 ChooseOrderPhotoDialog 共用
 */
internal class PhotoNameAdapter(urls: List<String>, private val names: List<String?>?, private val onClick: (Int) -> Unit) :
    BaseAdapter<String>(urls.toMutableList(), R.layout.item_choose_photo) {

    override fun convert(item: View, data: String, position: Int) {
        Glide.with(item).load(data).into(item.findViewById<ImageView>(R.id.iv_photo))
        // A missing or null name falls back to a numbered label counting from 1, so position 0
        // reads as photo 1.
        item.findViewById<TextView>(R.id.tv_name).text = names?.getOrNull(position) ?: "照片${position + 1}"
        item.setOnClickListener { onClick(position) }
    }
}
