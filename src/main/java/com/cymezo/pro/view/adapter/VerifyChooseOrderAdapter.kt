/*
 * Binds order rows in a single-choice list, showing id, first photo, payment state, price and
 * spec. The chosen row index lives in selectedPosition. A row click moves it and rebinds the old
 * and new rows, and getDataOrNull returns the chosen order.
 */
package com.cymezo.pro.view.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import app.shape.util.setPriceText

class VerifyChooseOrderAdapter: BaseAdapter<InfoOrderEle>(
    layoutId = R.layout.item_order
) {

    /**
     * Starts at 0, so the first row counts as chosen before any click.
     */
    private var selectedPosition = 0

    /**
     * Null when the index is past the list end, e.g. on an empty list.
     */
    fun getDataOrNull(): InfoOrderEle? = dataList.getOrNull(selectedPosition)

    @SuppressLint("SetTextI18n")
    override fun convert(item: View, data: InfoOrderEle, position: Int) {
        item.findViewById<TextView>(R.id.tv_order_id).text = "订单号：${data.order_id}"
        // first() needs at least one URL in the list.
        Glide.with(item).load(data.url.first())
            .into(item.findViewById<ImageView>(R.id.iv_order_photo))
        item.findViewById<TextView>(R.id.tv_order_state).text = if (data.order_state) "已付款" else "未付款"
        item.findViewById<TextView>(R.id.tv_order_price).setPriceText(
            (data.fee.toFloat() / 100).toString(), 12, 18
        )
        item.findViewById<CheckBox>(R.id.cb_order_select).isChecked = selectedPosition == position
        item.findViewById<TextView>(R.id.tv_spec_name).text = data.spec_name
        // Both branches set visibility, so a recycled row never keeps the previous row's state.
        if (data.spec_id in 0..10000) {
            item.findViewById<TextView>(R.id.tv_spec).apply {
                visibility = View.VISIBLE
                // Needs at least two entries in px_size and in mm_size.
                text = "${data.px_size[0]}x${data.px_size[1]}px " +
                        "${data.mm_size[0]}x${data.mm_size[1]}mm"
            }
        } else
            item.findViewById<TextView>(R.id.tv_spec).visibility = View.GONE

        item.setOnClickListener {
            val lastPosition = selectedPosition
            selectedPosition = position
            // Rebinding both rows unchecks the old box and checks the new one.
            notifyItemChanged(lastPosition)
            notifyItemChanged(selectedPosition)
        }

    }

}
