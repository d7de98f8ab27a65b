/*
 * Renders recharge price options as a list in which exactly one row is highlighted, using an index
 * held in a Ref.IntRef shared with the activity. A click stores that row's index, passes its bean
 * to the activity's paid field, then calls changeButton before redrawing.
 */
package com.cymezo.pro.view.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.RechargePrice
import com.cymezo.pro.view.adapter.BaseAdapter
import kotlin.jvm.internal.Ref

class PaidGroupAdapter(private val selectedPosition: Ref.IntRef, private val activity: RechargeActivity)
    : BaseAdapter<RechargePrice.PaidGroupBean>(layoutId = R.layout.item_recharge_price) {
    @SuppressLint("SetTextI18n")
    override fun convert(item: View, data: RechargePrice.PaidGroupBean, position: Int) {
        // The value is divided by 100 as a Double, so a value of 1990 shows as "充值：¥19.9".
        item.findViewById<TextView>(R.id.tv_price).text = "充值：¥" + data.value.toDouble() / 100
        if (selectedPosition.element == position) {
            item.setBackgroundResource(R.drawable.border_blue_4dp)
            item.findViewById<ImageView>(R.id.iv_selected).visibility = View.VISIBLE
            item.findViewById<TextView>(R.id.tv_price)
                .setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
        } else {
            item.setBackgroundResource(R.drawable.border_light_blue_4dp)
            item.findViewById<ImageView>(R.id.iv_selected).visibility = View.GONE
            item.findViewById<TextView>(R.id.tv_price)
                .setTextColor(ContextCompat.getColor(activity, R.color.titleTextColor))
        }

        item.setOnClickListener {
            selectedPosition.element = position
            activity.paid = data
            activity.changeButton()
            // All rows are rebound so that the previously highlighted row is repainted with the
            // unselected style.
            notifyDataSetChanged()
        }
    }
}
