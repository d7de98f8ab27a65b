/*
 * Draws a bitmap centre-cropped into its bounds and clipped to a rectangle whose chosen corners
 * are rounded. onBoundsChange computes both the shader's scale and offset and the clip path, and
 * draw only fills that path with the shader paint. Until bounds are set the path is empty, so
 * nothing is drawn.
 */
package com.cymezo.shape.ui.custom

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * 圆角图片，图片居中裁剪铺满；corners 按位选择圆角：1 左上，2 右上，4 右下，8 左下（15 为四角）
 */
class RoundedCornerDrawable(
    private val bitmap: Bitmap,
    private val radius: Float,
    private val corners: Int
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
    private val path = Path()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The larger of the two ratios makes the bitmap cover the bounds in both directions. For
        // example, with 200×100 bounds and a 100×100 bitmap, the scale is 2, the bitmap becomes
        // 200×200, and the offset of (100 − 200) / 2 = −50 crops 50 px from the top and the
        // bottom.
        val scale = maxOf(bounds.width() / bitmap.width.toFloat(), bounds.height() / bitmap.height.toFloat())
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(
            bounds.left + (bounds.width() - bitmap.width * scale) / 2,
            bounds.top + (bounds.height() - bitmap.height * scale) / 2
        )
        // The local matrix is replaced each time the bounds change, so a resize recomputes the
        // crop from scratch rather than stacking on the old one.
        paint.shader.setLocalMatrix(matrix)

        fun r(bit: Int) = if (corners and bit != 0) radius else 0f
        // addRoundRect takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, matching bits 1, 2, 4 and 8. For example, corners = 5 rounds
        // only the top-left and bottom-right corners.
        val radii = floatArrayOf(r(1), r(1), r(2), r(2), r(4), r(4), r(8), r(8))
        path.reset()
        path.addRoundRect(RectF(bounds), radii, Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun getIntrinsicWidth(): Int = bitmap.width

    override fun getIntrinsicHeight(): Int = bitmap.height

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
