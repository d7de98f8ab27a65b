/*
 * Draws a caption band across the bottom of a bitmap or a canvas area, then centres black text in
 * it. The band is white, and its height is customHeight scaled by the drawn height divided by the
 * reference height in pxSize[1]. Both entry points share the object's single Paint, so each call
 * resets size, colour and style before drawing.
 */
package com.cymezo.pro.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

object CustomTextUtil {
    private const val TAG = "CustomTextUtil"
    private val paint: Paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
    }

    // Shrinks the paint's text size until the text fits the rect's width
    private fun fitTextToRect(
        customText: String,
        rect: Rect
    ) {
        // Shrinks one pixel per pass, leaving the largest such size whose measured width fits the
        // band.
        while (paint.measureText(customText) > rect.width()) {
            paint.textSize -= 1f
        }
    }

    fun drawCustomTextOnBitmap(bitmap: Bitmap, customText: String?, customHeight: Int, pxSize: List<Int?>): Bitmap {

        // check if customHeight is 0
        if (customHeight == 0) {
            return bitmap
        }

        // check if customText is null or empty
        if (customText.isNullOrEmpty()) {
            return bitmap
        }

        // pxSize is indexed directly here, so a list with fewer than two entries throws rather
        // than returning early.
        val bmpHeight = pxSize[1]?.toFloat()?:0f
        if (bmpHeight == 0f) {
            return bitmap
        }
        val ratio = bitmap.height.toFloat() / bmpHeight
        // For example, a 2000-high bitmap with pxSize[1] of 1000 gives ratio 2, and customHeight
        // 50 then gives a 100-pixel band with starting text size about 83.3.
        paint.textSize = (ratio * customHeight.toFloat()) / 1.2f
        paint.setColor(Color.WHITE)
        // 设定文本矩形
        val customTextRect = Rect(0, 0, bitmap.width, bitmap.height)
        customTextRect.top = (bitmap.height - ratio * customHeight.toFloat()).toInt()

        // The canvas writes into the given bitmap, so that bitmap must be mutable; it is changed
        // in place and returned.
        val canvas = Canvas(bitmap)
        // 绘制矩形
        canvas.drawRect(customTextRect, paint)
        paint.setColor(Color.BLACK)

        paint.style = Paint.Style.FILL
        // 调整文本大小以适应矩形
        fitTextToRect(customText, customTextRect)

        // 计算文本的垂直中心位置
        val textHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        // Puts the baseline so the span from fontMetrics top to bottom is centred on the band.
        val yPos = customTextRect.centerY() + (textHeight / 2 - paint.fontMetrics.bottom)
        // 在矩形中心绘制文本
        canvas.drawText(customText, customTextRect.centerX().toFloat(), yPos, paint)

        // 返回绘制了矩形背景和自定义文本的位图
        return bitmap
    }

    fun drawCustomText(canvas: Canvas, canvasRect: Rect, customText: String?, customHeight: Int, pxSize: List<Int?>?) {

        // check if customHeight is 0
        if (customHeight == 0) {
            return
        }

        // check if customText is null or empty
        if (customText.isNullOrEmpty()) {
            return
        }

        val bmpHeight = pxSize?.getOrNull(1)?.toFloat()?:0f
        if (bmpHeight == 0f) {
            return
        }
        val ratio = canvasRect.height().toFloat() / bmpHeight
        paint.textSize = (ratio * customHeight.toFloat()) / 1.2f
        paint.setColor(Color.WHITE)
        // 设定文本矩形
        val customTextRect = Rect(canvasRect)
        // The band is measured up from canvasRect.bottom, so it also works for a sub-area of the
        // canvas.
        customTextRect.top = (canvasRect.bottom - ratio * customHeight.toFloat()).toInt()

        // 绘制矩形
        canvas.drawRect(customTextRect, paint)
        paint.setColor(Color.BLACK)
        paint.style = Paint.Style.FILL
        fitTextToRect(customText, customTextRect)

        // 计算文本的垂直中心位置
        val textHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        val yPos = customTextRect.centerY() + (textHeight / 2 - paint.fontMetrics.bottom)
        // 在矩形中心绘制文本
        canvas.drawText(customText, customTextRect.centerX().toFloat(), yPos, paint)
    }


}
