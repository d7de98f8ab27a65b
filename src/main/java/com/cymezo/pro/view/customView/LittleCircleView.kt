/*
 * Draws a horizontal row of circles, one per SpecColorBean, each filled with a top-to-bottom
 * gradient from its start_color to its enc_color and ringed by a 1px outline. setLists stores the
 * list, then invalidate and requestLayout make onMeasure size the row and onDraw paint it. Both
 * paints are built once in init, which every constructor calls, and onDraw only swaps the fill
 * paint's shader for each circle. Until setLists is called, onMeasure keeps the default size and
 * onDraw draws nothing.
 */
package com.cymezo.pro.view.customView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.shape.util.dpToPx
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.util.Logger

/**
 * 小圆点点
 */
class LittleCircleView : AppCompatImageView {

    companion object {
        /**
         * onDraw uses this as the circle radius, so each circle is 14dp across.
         */
        private const val DEFAULT_DIA_DP = 7
        /**
         * Gap in dp between neighbouring circles.
         */
        private const val DEFAULT_SPACE = 7
    }

    private var paint: Paint? = null
    /**
     * Colour of the outline ring drawn by circlePaint.
     */
    private val roundColor = Color.parseColor("#d3d7da")
    private var lists: List<SpecColorBean>? = null
    private var circlePaint: Paint? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        paint = Paint()
        paint?.isAntiAlias = true //去掉画笔的锯齿
        circlePaint = Paint()
        circlePaint?.isAntiAlias = true
        circlePaint?.color = roundColor
        circlePaint?.style = Paint.Style.STROKE
        circlePaint?.strokeWidth = 1f
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no data set, or an empty list, nothing is drawn.
        if (lists == null || lists?.isEmpty() == true) return
        var roundWidth = dpToPx(DEFAULT_DIA_DP.toFloat())
        var space = dpToPx(DEFAULT_SPACE.toFloat())
        for (i in lists!!.indices) {
            // The padding restores leading zero channels so parseColor gets six hex digits, e.g.
            // 0xFF00 gives "ff00", which becomes "#00ff00".
            var startColor = "#${Integer.toHexString(lists!![i].start_color).padStart(6, '0')}"
            var endColor = "#${Integer.toHexString(lists!![i].enc_color).padStart(6, '0')}"
            Logger.d("startColor: $startColor endColor: $endColor")
            val startC = startColor.trim { it <= ' ' }
            val endC = endColor.trim { it <= ' ' }
            val startColorInt = Color.parseColor(startC)
            val endColorInt = Color.parseColor(endC)
            // Start and end share one x, so the colour changes only along y, from the circle's top
            // at 0 to its bottom at 2*roundWidth.
            val linearGradient = LinearGradient(
                    (roundWidth * 0.5 + roundWidth * i + space * i).toInt().toFloat(),
                    0f,
                    (roundWidth * 0.5 + roundWidth * i + space * i).toInt().toFloat(),
                    roundWidth * 2,
                    startColorInt,
                    endColorInt,
                    Shader.TileMode.MIRROR
            )
            paint?.shader = linearGradient //线性渐变着色器
            // Circle i is centered at x = i*(space + 2*roundWidth) + roundWidth, so roundWidth
            // acts as the radius. With 7dp each, i=1 is centered at 28dp.
            canvas.drawCircle(space * i + 2 * roundWidth * i + roundWidth, roundWidth, roundWidth, paint!!) //画实心圆
            // The outline is drawn after the fill so the ring sits on top of the gradient.
            canvas.drawCircle(space * i + 2 * roundWidth * i + roundWidth, roundWidth, roundWidth, circlePaint!!) //画空心圆
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Before setLists, the size from super.onMeasure stands.
        if (lists == null) return
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // Each circle takes a 21dp slot: 7dp of space plus a 14dp diameter. Three colours give
        // 63dp, and the height is 14dp.
        val width = lists!!.size * dpToPx((DEFAULT_SPACE + DEFAULT_DIA_DP * 2).toFloat()).toInt()
        val height = dpToPx((DEFAULT_DIA_DP * 2).toFloat()).toInt()
        val params = layoutParams
        // If neither dimension is wrap_content, the size from super.onMeasure is kept.
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 这里的宽高其实就是 wrap_content
            setMeasuredDimension(width, height)
        } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(width, heightSpecSize)
        } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSpecSize, height)
        }
    }

    // 暴露给外层的设置数据的接口和刷新重画方法
    fun setLists(lists: List<SpecColorBean>) {
        this.lists = lists
        // The width depends on the list size, so a redraw alone is not enough; requestLayout runs
        // onMeasure again.
        invalidate()
        requestLayout()
    }

}
