/*
 * Stand-in for SpinKit's Sprite (top.hasiy.spinkit, not served): a drawable that turns while it runs;
 * its angle follows the clock, and each draw asks for the next one.
 */
package top.hasiy.spinkit.sprite

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

abstract class Sprite : Drawable(), Animatable {
    var color: Int = 0
        set(value) {
            field = value
            invalidateSelf()
        }
    private var running = false

    /** Draws the sprite turned by [degrees] around the centre of its bounds. */
    protected abstract fun drawSelf(canvas: Canvas, degrees: Float)

    override fun draw(canvas: Canvas) {
        val degrees = if (running) (SystemClock.uptimeMillis() % 1000L) * 0.36f else 0f
        drawSelf(canvas, degrees)
        if (running) invalidateSelf()
    }

    override fun start() {
        running = true
        invalidateSelf()
    }

    override fun stop() {
        running = false
    }

    override fun isRunning(): Boolean = running

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
