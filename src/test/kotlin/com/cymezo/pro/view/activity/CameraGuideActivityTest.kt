/*
 * Opens CameraGuideActivity and checks that its ViewPager2 and the point list in its RecyclerView
 * stay in step: both hold four items, and moving the pager selects the matching point in
 * GuidePointAdapter.
 */
package com.cymezo.pro.view.activity

import android.os.Looper.getMainLooper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.guide.indicator.GuidePointAdapter
import com.cymezo.ProfessionalIDPhoto.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraGuideActivityTest {

    // CameraGuideActivity: four guide pages with one point each; the point follows the shown page.
    @Test
    fun pointsFollowPages() {
        val a = Robolectric.buildActivity(CameraGuideActivity::class.java).setup().get()
        val pager = a.findViewById<ViewPager2>(R.id.viewPager2)
        val points = a.findViewById<RecyclerView>(R.id.recyclerView).adapter as GuidePointAdapter
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals(4, points.itemCount)
        // Jumps without animation so the page change is made at once.
        pager.setCurrentItem(2, false)
        // Runs the queued main-looper work so the page callback has moved the point before
        // selectedPosition is read; without it the old position would still be selected.
        shadowOf(getMainLooper()).idle()
        assertEquals(2, points.selectedPosition)
    }
}
