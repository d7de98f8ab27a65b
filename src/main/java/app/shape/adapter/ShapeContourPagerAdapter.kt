/*
 * Turns each entry of the view model's contours list into one full-size ImageView page that Glide
 * loads. The page count follows the list only after the owner calls notifyDataSetChanged.
 * getItemPosition then drops every page so that all of them are rebuilt.
 */
package app.shape.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.cymezo.shape.ui.viewmodel.ShapeCameraViewModel

/**
 * 拍摄轮廓翻页适配器，页面来自 model.contours
 */
class ShapeContourPagerAdapter(
    private val context: Context,
    private val model: ShapeCameraViewModel
) : PagerAdapter() {

    /**
     * No contours yet means zero pages, so instantiateItem is not reached while the list is null.
     */
    override fun getCount(): Int = model.contours.value?.size ?: 0

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // Requires contours to be set, which getCount guarantees once the count is above zero.
        Glide.with(context).load(model.contours.value!![position].contourUrl).into(imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The page view itself is the key object, matching isViewFromObject.
        container.removeView(`object` as View)
    }

    // 换组后所有页面重建
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
