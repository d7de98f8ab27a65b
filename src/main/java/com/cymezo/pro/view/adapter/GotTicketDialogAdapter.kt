/*
 * Binds newly received coupons into the rows of a dialog, filling in the amount and note and
 * styling each row by coupon type.
 */
package com.cymezo.pro.view.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.shape.util.setPriceText
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.CouponResultBean

/**
 * 弹出拿到优惠券的弹窗适配器
 */
class GotTicketDialogAdapter : BaseAdapter<CouponResultBean>(layoutId = R.layout.item_dialog_got_ticket) {

    override fun convert(item: View, data: CouponResultBean, position: Int) {
        item.findViewById<TextView>(R.id.tvFaceValue).let {
            // coupon_amount is divided by 100 as a float, e.g. 800 becomes 8.0.
            it.setPriceText((data.coupon_amount.toFloat() / 100).toString(), 15, 24)
        }
        // coupon_note goes into tvCouponExtent here, while tvCouponNote receives the type label
        // set below.
        item.findViewById<TextView>(R.id.tvCouponExtent).text = data.additional_parameters.coupon_note
        // Types 0 and 1 get the reduction background, white amount text and the 满减券 label. Types 8
        // and 9 get the recharge background, #7E5A23 amount text and the 充值券 label. Any other type
        // sets none of these.
        when (data.coupon_type) {
            0 -> {
                item.setBackgroundResource(R.mipmap.pop_reduction_bg)
                item.findViewById<TextView>(R.id.tvCouponNote).text = "满减券"
                item.findViewById<TextView>(R.id.tvFaceValue).setTextColor(Color.WHITE)
            }
            1 -> {
                item.setBackgroundResource(R.mipmap.pop_reduction_bg)
                item.findViewById<TextView>(R.id.tvCouponNote).text = "满减券"
                item.findViewById<TextView>(R.id.tvFaceValue).setTextColor(Color.WHITE)
            }
            8 -> {
                item.setBackgroundResource(R.mipmap.pop_pay_bg)
                item.findViewById<TextView>(R.id.tvCouponNote).text = "充值券"
                item.findViewById<TextView>(R.id.tvFaceValue).setTextColor(Color.parseColor("#7E5A23"))
            }
            9 -> {
                item.setBackgroundResource(R.mipmap.pop_pay_bg)
                item.findViewById<TextView>(R.id.tvCouponNote).text = "充值券"
                item.findViewById<TextView>(R.id.tvFaceValue).setTextColor(Color.parseColor("#7E5A23"))
            }
        }
    }
}
