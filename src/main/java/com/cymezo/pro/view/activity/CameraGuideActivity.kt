/*
 * Shows four guide images in a ViewPager2, with a RecyclerView row of dots as the page indicator.
 * The dot adapter is created with one dot per image. The pager's page-change callback pushes each
 * selected page into the dot adapter, so the highlighted dot follows swipes.
 */
package com.cymezo.pro.view.activity

import androidx.viewpager2.widget.ViewPager2
import app.ui.view.guide.adapter.GuidePagerAdapter
import app.guide.indicator.GuidePointAdapter
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_camera_guide.*

class CameraGuideActivity : BaseActivity() {

    override fun getView(): Int =
        R.layout.activity_camera_guide

    private lateinit var pointAdapter : GuidePointAdapter

    override fun initUI() {
        val data = listOf(
                R.mipmap.camera_guide_1,
                R.mipmap.camera_guide_2,
                R.mipmap.camera_guide_3,
                R.mipmap.camera_guide_4
        )
        // Using data.size keeps the dot count equal to the page count.
        pointAdapter = GuidePointAdapter(this, data.size, 1)
        viewPager2.adapter = GuidePagerAdapter(this, data)
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                // The whole dot list is rebound on each page change so the previously selected dot
                // is cleared as well.
                pointAdapter.selectedPosition = position
                pointAdapter.notifyDataSetChanged()
            }
        })
        recyclerView.adapter = pointAdapter
    }
}
