/*
 * Small white 10sp centred label on the coupon background. It is set in init, which runs after the
 * superclass has applied XML attributes, so these values override the XML.
 */
package com.cymezo.pro.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.cymezo.ProfessionalIDPhoto.R

/**
 * 优惠券角标
 */
class CouponLabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        textSize = 10f
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundResource(R.drawable.shape_coupon_label)
    }
}
