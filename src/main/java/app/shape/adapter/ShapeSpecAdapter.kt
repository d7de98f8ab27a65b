/*
 * Renders specs as selectable cards with a name and pixel size, and marks the one whose spec_id
 * matches the edit model's current spec. Tapping an unmarked card shows the activity's progress
 * bar, stores that spec in model.spec and redraws all cards so the mark moves.
 */
package app.shape.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.shape.util.dpToPx
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.base.baseAdapter.BaseRecyclerAdapter
import com.cymezo.pro.view.base.baseAdapter.BaseViewHolder
import com.cymezo.shape.net.bean.ShapeSpecBean
import com.cymezo.shape.ui.viewmodel.ShapeEditViewModel

/**
 * 定制规格列表适配器
 */
class ShapeSpecAdapter(
    private val context: BaseActivity,
    data: List<ShapeSpecBean>
) : BaseRecyclerAdapter<ShapeSpecBean>(
    context, R.layout.item_shape_edit_spec, data
) {
    /**
     * Assigned from outside after construction; binding or tapping before that throws, since both
     * read model.spec.
     */
    lateinit var model: ShapeEditViewModel

    private val whiteColor by lazy {
        ContextCompat.getColor(context, android.R.color.white)
    }

    private val darkTextColor by lazy {
        ContextCompat.getColor(context, R.color.colorEditSpecDarkText)
    }

    private fun onSpecClick(item: ShapeSpecBean, view: View) {
        // Compares by spec_id, so a tap on the current spec does nothing; while no spec is set,
        // any tap selects.
        if (item.spec_id != model.spec.value?.spec_id) {
            // 显示进度条
            context.showProgressBar()

            model.spec.value = item
            notifyDataSetChanged()
        }
    }

    private val margin: Int = dpToPx(16f).toInt()

    @SuppressLint("SetTextI18n")
    override fun convert(
        holder: BaseViewHolder,
        position: Int,
        item: ShapeSpecBean,
        listSize: Int
    ) {
        val tvSpecName = holder.itemView.findViewById<TextView>(R.id.tvSpecName)
        tvSpecName.text = item.name
        val tvSpecDetail = holder.itemView.findViewById<TextView>(R.id.tvSpecDetail)
        // Needs at least two entries in px_size; [295, 413] shows 295x413px.
        tvSpecDetail.text = "${item.px_size[0]}x${item.px_size[1]}px"

        val isChecked = (item.spec_id == model.spec.value?.spec_id)
        val clSpec = holder.itemView.findViewById<ConstraintLayout>(R.id.clSpec)
        if (isChecked) {
            tvSpecName.setTextColor(whiteColor)
            tvSpecDetail.setTextColor(whiteColor)
            clSpec.setBackgroundResource(R.drawable.shape_blue_4dp)
        } else {
            tvSpecName.setTextColor(darkTextColor)
            tvSpecDetail.setTextColor(darkTextColor)
            clSpec.setBackgroundResource(R.drawable.border_light_blue_4dp_1)
        }

        // 整体布局设置
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = margin
        // Only the last row gets a right margin: with 3 rows, row 2 has 16dp on both sides, rows 0
        // and 1 only on the left, so every gap is 16dp.
        layoutParams.rightMargin = if (position == (listSize - 1)) layoutParams.leftMargin else 0
        holder.itemView.layoutParams = layoutParams

        clSpec.setOnClickListener { onSpecClick(item, it) }
    }

}
