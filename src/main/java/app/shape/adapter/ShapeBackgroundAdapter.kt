/*
 * Binds a horizontal list of background choices and loads each item's image through Glide. The row
 * whose position equals model.background.value is enlarged and marked. Clicking another row writes
 * its position into model.background and rebinds every row, so the selection lives only in the
 * view model, which must be assigned before the first bind. Each load's target is kept in the
 * image view's tag so that a later bind can cancel it.
 */
package app.shape.adapter

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.shape.util.dpToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.base.baseAdapter.BaseRecyclerAdapter
import com.cymezo.pro.view.base.baseAdapter.BaseViewHolder
import com.cymezo.shape.net.bean.ShapeBackgroundBean
import com.cymezo.shape.ui.custom.RoundedCornerDrawable
import com.cymezo.shape.ui.viewmodel.ShapeEditViewModel

class ShapeBackgroundAdapter(private val context: BaseActivity, data: List<ShapeBackgroundBean>) :
    BaseRecyclerAdapter<ShapeBackgroundBean>(
        context,
        R.layout.item_shape_edit_background,
        data
    ) {

    lateinit var model: ShapeEditViewModel
    private val selectedSize = dpToPx(41f).toInt()
    private val defaultSize = dpToPx(31f).toInt()
    private val margin = dpToPx(16f).toInt()

    override fun convert(
        holder: BaseViewHolder,
        position: Int,
        item: ShapeBackgroundBean,
        listSize: Int
    ) {
        // Example: with model.background.value at 2, only row 2 shows the select mark and gets the
        // 41dp image, and every other row is 31dp.
        holder.itemView.findViewById<ImageView>(R.id.iv_shape_select).visibility =
            if (position == model.background.value) View.VISIBLE else View.GONE
        val layoutParams =
            holder.itemView.findViewById<ImageView>(R.id.iv_shape_background).layoutParams as ViewGroup.MarginLayoutParams
        if (position != model.background.value) {
            layoutParams.height = defaultSize
            layoutParams.width = defaultSize
        } else {
            layoutParams.height = selectedSize
            layoutParams.width = selectedSize
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_shape_background).layoutParams = layoutParams
        // Every row has a 16dp left margin, and only the last row also gets a 16dp right margin,
        // so the list ends with the same gap it starts with.
        val marginParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        marginParams.leftMargin = margin
        marginParams.rightMargin = if (position == listSize - 1) margin else 0
        holder.itemView.layoutParams = marginParams
        // A recycled row first drops the load it started for its earlier item.
        val image = holder.itemView.findViewById<ImageView>(R.id.iv_shape_background)
        (image.tag as? BackgroundImageTarget)?.let { Glide.with(context).clear(it) }
        // The target returned by into() is kept in the tag so that the next bind of this view can
        // find and clear it.
        image.tag = Glide.with(context)
            .asBitmap()
            .load(item.url)
            .into(BackgroundImageTarget(holder))
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_shape_background).setOnClickListener {
            // A click on the row already selected does nothing. Otherwise the whole list is
            // notified because both the old and the new selected rows change size.
            if (position != model.background.value) {
                model.background.value = position
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Sets the loaded bitmap on the bound holder's image as a RoundedCornerDrawable built with 2dp
     * and 15.
     */
    class BackgroundImageTarget(private val holder: BaseViewHolder) : SimpleTarget<Bitmap>() {
        /**
         * The image view is looked up again when the bitmap arrives, so the image goes to
         * whichever item the holder shows at that moment.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            holder.itemView.findViewById<ImageView>(R.id.iv_shape_background)
                .setImageDrawable(
                    RoundedCornerDrawable(
                        resource, dpToPx(2f),
                        15
                    )
                )
        }

    }
}
