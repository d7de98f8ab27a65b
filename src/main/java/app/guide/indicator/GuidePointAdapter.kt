/*
 * Draws one page-indicator mark per item and styles the mark at selectedPosition differently from
 * the rest. Each bind sets the mark's size, margin and background from style and selectedPosition,
 * so a caller that changes selectedPosition must notify the adapter before the marks redraw.
 */
package app.guide.indicator

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.shape.util.dpToPx
import com.cymezo.ProfessionalIDPhoto.R

class GuidePointAdapter(
    private val context: Context,
    private val size: Int,
    private val style: Int = 0
) :
    RecyclerView.Adapter<GuidePointAdapter.PointViewHolder>() {

    /**
     * Sizes are converted from dp once, at construction. In style 0 the selected mark is
     * normalWidth by normalHeight, while the others are selectedHeight on both sides, which makes
     * a 6dp square.
     */
    private val normalWidth = dpToPx(15f).toInt()
    private val margin = dpToPx(16f).toInt()
    private val selectedWidth = dpToPx(27f).toInt()
    private val normalHeight = dpToPx(4f).toInt()
    private val selectedHeight = dpToPx(6f).toInt()

    /**
     * Plain field with no notify of its own: setting it changes nothing on screen until rows are
     * rebound.
     */
    var selectedPosition = 0

    override fun onBindViewHolder(holder: PointViewHolder, position: Int) {
        val layoutParams =
            holder.view.layoutParams as ViewGroup.MarginLayoutParams
        if (selectedPosition == position) {
            // Only style values 0 and 1 are handled; any other value keeps the inflated size and
            // background.
            when (style) {
                0 -> {
                    layoutParams.width = normalWidth
                    layoutParams.height = normalHeight
                    holder.view.setBackgroundResource(R.drawable.shape_blue_2dp)
                }
                // In style 1 all marks are 27x6dp and differ only by background. Every mark except
                // the first gets a 16dp start margin as the gap.
                1 -> {
                    layoutParams.width = selectedWidth
                    layoutParams.height = selectedHeight
                    if (position != 0) layoutParams.marginStart = margin
                    holder.view.setBackgroundResource(R.drawable.shape_blue_4_5dp)
                }
            }
        } else {
            when (style) {
                0 -> {
                    layoutParams.height = selectedHeight
                    layoutParams.width = selectedHeight
                    holder.view.setBackgroundResource(R.drawable.shape_gray_100dp)
                }
                1 -> {
                    layoutParams.width = selectedWidth
                    layoutParams.height = selectedHeight
                    if (position != 0) layoutParams.marginStart = margin
                    holder.view.setBackgroundResource(R.drawable.shape_white_4_5dp)
                }
            }
        }
        holder.view.layoutParams = layoutParams

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_guide_point, parent, false)
        return PointViewHolder(view)
    }

    override fun getItemCount() = size

    inner class PointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View = itemView.findViewById(R.id.view)
    }
}
