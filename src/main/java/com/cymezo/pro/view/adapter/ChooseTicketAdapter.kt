/*
 * Lists coupon choices for an order of the given price and lets the user pick one by tapping its
 * row. Each bind fills the amount, name, expiry date, note and scope text. It then styles the row
 * as disabled when base_amount exceeds price, or as selectable otherwise, and finally sets an
 * expiry label from the days left. selectedId is the only selection state: a tap stores a
 * coupon_id and rebinds every row, and each checkbox is checked only when its coupon_id equals it.
 */
package com.cymezo.pro.view.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.isVisible
import app.shape.util.setPriceText
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.CouponResultBean
import com.cymezo.pro.view.customView.CouponLabelView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 选择优惠券的列表适配器，门槛金额高于 [price] 的优惠券置灰且不可选
 */
class ChooseTicketAdapter(private val price: Int) :
    BaseAdapter<CouponResultBean>(layoutId = R.layout.item_ticket) {

    /**
     * Coupon_id of the chosen coupon, or null while nothing is chosen; it is public, so the owner
     * can read the choice.
     */
    var selectedId: Int? = null

    private fun getFormatTime(l: Long): String {
        // expired_time is in seconds, so it is scaled to milliseconds for Date before sdf formats
        // it.
        return sdf.format(Date(l * 1000))
    }

    private val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)

    @SuppressLint("SetTextI18n")
    override fun convert(item: View, data: CouponResultBean, position: Int) {
        item.findViewById<TextView>(R.id.tvFaceValue).let {
            // coupon_amount is divided by 100 as a float, so 1250 is shown as 12.5 and 500 as 5.0.
            it.setPriceText((data.coupon_amount.toFloat() / 100).toString(), 15, 24)
        }
        item.findViewById<TextView>(R.id.tvCouponName).text = data.coupon_name
        item.findViewById<TextView>(R.id.tvUse).apply {
            isVisible = false
        }
        item.findViewById<TextView>(R.id.tvExpireTime).text =
            "有效期：" + getFormatTime(data.expired_time) + "到期"
        item.findViewById<CheckBox>(R.id.checkBox).isChecked = (selectedId != null && selectedId == data.coupon_id)
        item.findViewById<TextView>(R.id.tvCouponNote).text = data.additional_parameters.coupon_note
        // Only types 0, 1, 8 and 9 set the scope text, each falling back to a default when
        // coupon_extent is null; other types leave tvCouponExtent unchanged.
        when (data.coupon_type) {
            0, 1 -> {
                item.findViewById<TextView>(R.id.tvCouponExtent).text =
                    if (data.additional_parameters.coupon_extent == null) "适用范围：所有电子照规格可用" else data.additional_parameters.coupon_extent
            }
            8, 9 -> {//充值才可使用
                item.findViewById<TextView>(R.id.tvCouponExtent).text =
                    if (data.additional_parameters.coupon_extent == null) "适用范围：账户充值时可用" else data.additional_parameters.coupon_extent
            }
        }

        /**
         * 门槛金额高于价格：置灰，隐藏标签和选择框
         */
        if (data.additional_parameters.base_amount > price) {
            item.setBackgroundResource(R.mipmap.ticket_overdue_bg)
            item.findViewById<TextView>(R.id.tvCouponNote).setTextColor(Color.parseColor("#FFFFFF"))
            item.findViewById<TextView>(R.id.tvFaceValue).setTextColor(Color.parseColor("#FFFFFF"))
            item.findViewById<TextView>(R.id.tvExpireTime).setTextColor(Color.parseColor("#66999999"))
            item.findViewById<TextView>(R.id.tvCouponExtent).setTextColor(Color.parseColor("#66999999"))
            item.findViewById<TextView>(R.id.tvCouponName).setTextColor(Color.parseColor("#66373737"))
            // The expiry check at the end runs after this and sets the label's visibility again.
            item.findViewById<CouponLabelView>(R.id.label).visibility = View.GONE
            item.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
        } else {
            item.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
            // Storing this coupon and rebinding every row clears the previously checked box, so at
            // most one box stays checked.
            item.setOnClickListener {
                selectedId = data.coupon_id
                notifyDataSetChanged()
            }
            item.findViewById<TextView>(R.id.tvExpireTime).setTextColor(Color.parseColor("#999999"))
            item.findViewById<TextView>(R.id.tvCouponExtent).setTextColor(Color.parseColor("#999999"))
            item.findViewById<TextView>(R.id.tvCouponName).setTextColor(Color.parseColor("#373737"))

            /**
             * 可用的满减券为红色
             */
            when (data.coupon_type) {
                0, 1 -> {
                    item.findViewById<TextView>(R.id.tvCouponNote).setTextColor(Color.parseColor("#CC2513"))
                    item.setBackgroundResource(R.mipmap.ticket_reduction_bg)
                    item.findViewById<TextView>(R.id.tvFaceValue).setTextColor(Color.parseColor("#FFFFFF"))
                    item.findViewById<TextView>(R.id.tvUse).setTextColor(Color.parseColor("#FFFFFF"))
                    item.findViewById<TextView>(R.id.tvUse).setBackgroundResource(R.drawable.button_red_use)

                }
            }
        }
        /**
         * 即将到期标签，按剩余天数显示
         */
        when ((data.expired_time - (System.currentTimeMillis() / 1000)) / 86400) {
            0L -> {//day 是 0
                item.findViewById<CouponLabelView>(R.id.label).isVisible = true
                item.findViewById<CouponLabelView>(R.id.label).setText("即将到期")
            }
            1L -> {//day 是 1
                item.findViewById<CouponLabelView>(R.id.label).isVisible = true
                item.findViewById<CouponLabelView>(R.id.label).setText("两天到期")
            }
            2L -> {//day 是 2
                item.findViewById<CouponLabelView>(R.id.label).isVisible = true
                item.findViewById<CouponLabelView>(R.id.label).setText("两天到期")
            }
            else -> {
                item.findViewById<CouponLabelView>(R.id.label).isVisible = false
            }
        }
    }
}
