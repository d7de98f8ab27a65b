/*
 * Stand-in for the native beauty engine com.idphoto.Beauty (a native SDK, not loadable on the JVM):
 * its version, and a plain local beauty that smooths and lightens the skin-coloured pixels.
 */
package com.idphoto

import android.graphics.Bitmap
import android.graphics.Color

object Beauty {
    /** The local engine's version; AppSettings compares it with the server's to choose online beauty. */
    @JvmStatic
    fun BeautyVersion(): Int = 1

    /**
     * [levels] are 0..10 each: skin smoothing, whitening, face lift, eye enlarging, eye brightening,
     * mouth. Only the first two act here; the others need the face's landmarks, which this stand-in
     * does not find, so [intermediateResult] is not read.
     */
    @JvmStatic
    fun Beautify(original: Bitmap, intermediateResult: ByteArray, levels: IntArray): Bitmap {
        val width = original.width
        val height = original.height
        val pixels = IntArray(width * height)
        original.getPixels(pixels, 0, width, 0, 0, width, height)
        val smooth = levels.getOrElse(0) { 0 }.coerceIn(0, 10) / 10f * 0.8f
        val whiten = levels.getOrElse(1) { 0 }.coerceIn(0, 10) / 10f * 0.3f
        val result = IntArray(pixels.size) { i ->
            val color = pixels[i]
            if (!isSkinColor(color)) return@IntArray color
            val x = i % width
            val y = i / width
            var r = 0
            var g = 0
            var b = 0
            var n = 0
            for (ny in maxOf(0, y - 1)..minOf(height - 1, y + 1)) {
                for (nx in maxOf(0, x - 1)..minOf(width - 1, x + 1)) {
                    val c = pixels[ny * width + nx]
                    r += Color.red(c)
                    g += Color.green(c)
                    b += Color.blue(c)
                    n++
                }
            }
            fun channel(own: Int, sum: Int): Int {
                val smoothed = own + (sum / n - own) * smooth
                return (smoothed + (255 - smoothed) * whiten).toInt().coerceIn(0, 255)
            }
            Color.argb(
                Color.alpha(color), channel(Color.red(color), r), channel(Color.green(color), g), channel(Color.blue(color), b)
            )
        }
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888)
    }
}
