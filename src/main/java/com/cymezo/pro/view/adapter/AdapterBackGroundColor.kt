/*
 * Binds each background-colour swatch in a list, drawing the item at selectedPosition enlarged
 * with a check mark and the rest smaller without one. The two sizes are pixel values computed once
 * per adapter. convert picks the container background, the check icon and the swatch visibility by
 * enc_color, handling -1 and 16777215 apart from every other value. It then resizes the swatch and
 * hands it the bean.
 */
package com.cymezo.pro.view.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.shape.util.dpToPx
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.view.base.baseAdapter.BaseRecyclerAdapter
import com.cymezo.pro.view.base.baseAdapter.BaseViewHolder
import com.cymezo.pro.view.customView.RoundedRectangle

class AdapterBackGroundColor(private val context: Context, data: List<SpecColorBean>) :
    BaseRecyclerAdapter<SpecColorBean>(context, R.layout.item_rv_background_color_button, data) {

    /**
     * dpToPx results truncated to whole pixels, for the unselected (31dp) and selected (41dp)
     * swatch sizes.
     */
    val dp31 = dpToPx(31f).toInt()
    val dp41 = dpToPx(41f).toInt()

    /**
     * Index of the highlighted swatch, starting at the first item. convert compares each position
     * against it, so it must change before the affected rows are rebound to show a new selection.
     */
    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecColorBean, listSize: Int) {
        // The swatch's existing params object is edited in place, then reassigned at the end with
        // requestLayout, so a recycled view picks up the new size.
        var layoutParams = holder.itemView.findViewById<RoundedRectangle>(R.id.rr).layoutParams
        if(position == selectedPosition) {
            layoutParams.width = dp41
            layoutParams.height = dp41
            // For -1, the swatch and check mark are hidden and only a checked image background is
            // shown. 16777215 gets the black check mark, and every other value gets the white one.
            when (item.enc_color) {
                -1 -> {
                    holder.itemView.findViewById<RoundedRectangle>(R.id.rr).visibility = View.INVISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.iv_selected).visibility = View.INVISIBLE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl).setBackgroundResource(R.mipmap.ic_tran_checked)
                }
                16777215 -> {
                    holder.itemView.findViewById<RoundedRectangle>(R.id.rr).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.iv_selected).setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.hook_black))
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl).setBackgroundResource(R.drawable.item_background_color_checked)
                    holder.itemView.findViewById<ImageView>(R.id.iv_selected).visibility = View.VISIBLE
                }
                else -> {
                    holder.itemView.findViewById<RoundedRectangle>(R.id.rr).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.iv_selected).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.iv_selected).setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.hook_white))
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl).setBackgroundResource(R.drawable.item_background_color_checked)
                }
            }
        } else {
            // Rows are recycled, so the check mark is hidden explicitly here instead of relying on
            // its earlier state.
            holder.itemView.findViewById<ImageView>(R.id.iv_selected).visibility = View.INVISIBLE
            layoutParams.width = dp31
            layoutParams.height = dp31
            // Example: with selectedPosition 0, an item at position 2 whose enc_color is 5 ends up
            // 31dp square and visible, on item_background_color_unchecked, with no check mark.
            when (item.enc_color) {
                -1 -> {
                    holder.itemView.findViewById<RoundedRectangle>(R.id.rr).visibility = View.INVISIBLE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl).setBackgroundResource(R.mipmap.ic_tran_unchecked)
                }
                16777215 -> {
                    holder.itemView.findViewById<RoundedRectangle>(R.id.rr).visibility = View.VISIBLE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl).setBackgroundResource(R.drawable.item_background_color_white_unchecked)
                }
                else -> {
                    holder.itemView.findViewById<RoundedRectangle>(R.id.rr).visibility = View.VISIBLE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl).setBackgroundResource(R.drawable.item_background_color_unchecked)
                }
            }
        }
        // Reassigning the params and calling requestLayout applies the width and height changes
        // made above.
        holder.itemView.findViewById<RoundedRectangle>(R.id.rr).layoutParams = layoutParams
        holder.itemView.findViewById<RoundedRectangle>(R.id.rr).requestLayout()
        holder.itemView.findViewById<RoundedRectangle>(R.id.rr).setColor(item)
    }

}
