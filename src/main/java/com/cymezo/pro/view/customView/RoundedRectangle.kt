/*
 * Paints a view's background as a colour swatch with 4 dp rounded corners, built from a spec
 * colour.
 */
package com.cymezo.pro.view.customView

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import app.shape.util.createGradientDrawable
import app.shape.util.dpToPx
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean

/**
 * 圆角矩形色块；start_color 为 -1 时是透明底，画灰色描边
 */
class RoundedRectangle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun setColor(color: SpecColorBean) {
        background = (color.createGradientDrawable() as GradientDrawable).apply {
            cornerRadius = dpToPx(4f)
            // A start colour of -1 replaces the helper's colours with a transparent fill and adds
            // a 1 dp light-grey border, so the swatch stays visible.
            if (color.start_color == -1) {
                colors = intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT)
                setStroke(dpToPx(1f).toInt(), Color.LTGRAY)
            }
        }
    }
}
