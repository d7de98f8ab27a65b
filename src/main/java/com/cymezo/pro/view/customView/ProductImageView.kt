/*
 * Draws an ID photo scaled to the spec's pixel aspect ratio and centred in the view: first the
 * background gradient, then the bitmap, then the custom-text strip. setSize and setBitmap trigger
 * a redraw. setBackgroundColor, setCustomText and beauty only store their values, so their changes
 * appear on the next draw.
 */
package com.cymezo.pro.view.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.shape.util.createGradientDrawable
import com.cymezo.pro.network.model.bean.apiV2.FairLevel
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.util.CustomTextUtil
import com.idphoto.Beauty

/**
 * 制作页的证件照：按规格比例居中，先画背景色，再画人像，最后画定制文字条
 */
class ProductImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Parsed from strings; non-numeric entries become null and fall back to the bitmap size, then
     * to the view size.
     */
    private var pxSize: List<Int?> = emptyList()
    private var bitmap: Bitmap? = null
    private var backgroundColor: SpecColorBean? = null
    private var customHeight = 0
    var customText: String? = null
        private set

    fun setSize(pxSize: List<String>, mmSize: List<String>) {
        this.pxSize = pxSize.map { it.toIntOrNull() }
        requestLayout()
        invalidate()
    }

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        postInvalidate()
    }

    fun setBackgroundColor(color: SpecColorBean) {
        backgroundColor = color
    }

    fun setCustomText(text: String?, height: Int = customHeight) {
        customText = text
        customHeight = height
    }

    /**
     * 本地美颜：用服务端给的中间结果对原图美颜
     */
    fun beauty(fairLevel: FairLevel, intermediateResult: ByteArray, original: Bitmap) {
        // Replaces the shown bitmap with the beautified original, passing the six FairLevel values
        // in this fixed order.
        bitmap = Beauty.Beautify(
            original, intermediateResult,
            intArrayOf(fairLevel.skinsoft, fairLevel.skinwhite, fairLevel.facelift, fairLevel.leyelarge, fairLevel.coseye, fairLevel.mouthlarge)
        )
    }

    /**
     * Fits the spec size inside the view. Example: spec 300×400 in a 600×600 view gives scale
     * min(2, 1.5) = 1.5, size 450×600 and Rect(75, 0, 525, 600). A size that is not positive, or a
     * view not yet laid out, gives the whole view.
     */
    private fun photoRect(): Rect {
        val w = pxSize.getOrNull(0) ?: bitmap?.width ?: width
        val h = pxSize.getOrNull(1) ?: bitmap?.height ?: height
        if (w <= 0 || h <= 0 || width == 0 || height == 0) return Rect(0, 0, width, height)
        val scale = minOf(width.toFloat() / w, height.toFloat() / h)
        val rw = (w * scale).toInt()
        val rh = (h * scale).toInt()
        val left = (width - rw) / 2
        val top = (height - rh) / 2
        return Rect(left, top, left + rw, top + rh)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = photoRect()
        // A start_color of −1 skips the background fill.
        backgroundColor?.takeIf { it.start_color != -1 }?.createGradientDrawable()?.let {
            it.bounds = rect
            it.draw(canvas)
        }
        bitmap?.let { canvas.drawBitmap(it, null, rect, null) }
        CustomTextUtil.drawCustomText(canvas, rect, customText, customHeight, pxSize)
    }
}
