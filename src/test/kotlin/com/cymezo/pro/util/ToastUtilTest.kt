/*
 * Calls ToastUtil.showToast with no context argument and reads back the latest toast Robolectric
 * recorded, checking the text in its custom tv_content view, its duration and its centre gravity.
 */
package com.cymezo.pro.util

import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.cymezo.ProfessionalIDPhoto.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastUtilTest {
    // Rule: showToast shows the message in the app's own centred toast view, for the given duration.
    @Test
    fun showsCentredCustomToast() {
        ToastUtil.showToast("保存成功", Toast.LENGTH_LONG)
        val toast = ShadowToast.getLatestToast()
        @Suppress("DEPRECATION")
        assertEquals("保存成功", toast.view!!.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(Toast.LENGTH_LONG, toast.duration)
        assertEquals(Gravity.CENTER, toast.gravity)
    }
}
