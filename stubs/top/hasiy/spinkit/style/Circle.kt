/* Stand-in for SpinKit's Circle style (top.hasiy.spinkit, not served): a turning three-quarter ring. */
package top.hasiy.spinkit.style

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import top.hasiy.spinkit.sprite.Sprite

/**
 * Strokes a 270-degree arc, its width a tenth of the shorter side, inset by that tenth.
 */
class Circle : Sprite() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    override fun drawSelf(canvas: Canvas, degrees: Float) {
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        val stroke = size / 10
        paint.color = color
        paint.strokeWidth = stroke
        val oval = RectF(
            bounds.exactCenterX() - size / 2 + stroke, bounds.exactCenterY() - size / 2 + stroke,
            bounds.exactCenterX() + size / 2 - stroke, bounds.exactCenterY() + size / 2 - stroke
        )
        canvas.drawArc(oval, degrees, 270f, false, paint)
    }
}
