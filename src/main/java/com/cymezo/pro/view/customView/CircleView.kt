/*
 * Draws a circle in the view's smaller dimension, filled with a top-to-bottom gradient, or, when
 * no colours are set, a grey ring.
 */
package com.cymezo.pro.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * 圆形色块：两个颜色自上而下渐变；null 为透明底，画灰色描边
 */
class CircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var colors: IntArray? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColor(colors: IntArray?) {
        this.colors = colors
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width, height) / 2f
        val colors = colors
        // The shader and style are reset in each branch because the same Paint is reused between
        // draws.
        if (colors == null) {
            paint.shader = null
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2f
            paint.color = Color.LTGRAY
            // The 2px stroke is centred on the path, so radius − 1 keeps the ring inside the view.
            canvas.drawCircle(width / 2f, height / 2f, radius - 1f, paint)
            return
        }
        paint.style = Paint.Style.FILL
        // Null positions spread the colours evenly; LinearGradient needs at least two colours.
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), colors, null, Shader.TileMode.CLAMP)
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
