/*
 * Draws on a canvas backed by a 600×1000 bitmap and reads Robolectric's recorded draw calls to
 * check where CustomTextUtil puts the name band and its text. The first call checks coordinates,
 * the loop checks that missing text, zero height or a null size list draws nothing, and the bitmap
 * variant is checked to hand back the same Bitmap object.
 */
package com.cymezo.pro.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomTextUtilTest {

    private fun canvas() = Canvas(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888))

    // CustomTextUtil: the band spans the bottom, its height scaled from spec pixels; no band without text, height or size.
    @Test
    fun bandAtBottomScaledFromSpecHeight() {
        val c = canvas()
        // Worked example: the rect is 826 px tall (100..926) against a spec height of 413, so 60
        // spec px scale by 826 / 413 = 2 to 120 px.
        CustomTextUtil.drawCustomText(c, Rect(0, 100, 590, 926), "张三", 60, listOf(295, 413))
        val band = shadowOf(c).getDrawnRect(0)
        // So the band runs from 926 - 120 = 806 to 926 over the full width 0..590.
        assertEquals(listOf(0f, 806f, 590f, 926f), listOf(band.left, band.top, band.right, band.bottom))
        val text = shadowOf(c).getDrawnTextEvent(0)
        assertEquals("张三", text.text)
        // x is 295, half of the 590 px width.
        assertEquals(295f, text.x)
        // The text fits the 120 px band with room to spare: at most 120 / 1.2 = 100 px.
        assertTrue(text.paint.textSize <= 120 / 1.2f)

        listOf<Pair<String?, Int>>(null to 60, "" to 60, "张三" to 0).forEach { (t, h) ->
            val blank = canvas()
            CustomTextUtil.drawCustomText(blank, Rect(0, 0, 590, 826), t, h, listOf(295, 413))
            // Each blank canvas also takes a call with a null size list, so one count covers both
            // cases.
            CustomTextUtil.drawCustomText(blank, Rect(0, 0, 590, 826), "张三", 60, null)
            assertEquals(0, shadowOf(blank).rectPaintHistoryCount + shadowOf(blank).textHistoryCount)
        }
        val photo = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888)
        // Both calls return the very Bitmap passed in, whether or not text was drawn.
        assertSame(photo, CustomTextUtil.drawCustomTextOnBitmap(photo, "张三", 60, listOf(295, 413)))
        assertSame(photo, CustomTextUtil.drawCustomTextOnBitmap(photo, null, 60, listOf(295, 413)))
    }
}
