/*
 * Shows the shape groups from the camera view model as a row of labels and keeps one of them
 * highlighted. Tapping a different label moves the highlight, redraws every row, publishes that
 * group's value to the model's contours and logs an analytics event picked by group name. The list
 * is read from shapeModels at construction, so that must already hold a result or construction
 * throws.
 */
package app.shape.adapter

import android.content.Context
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.base.baseAdapter.BaseRecyclerAdapter
import com.cymezo.pro.view.base.baseAdapter.BaseViewHolder
import com.cymezo.shape.net.bean.ShapeModelBean
import com.cymezo.shape.ui.viewmodel.ShapeCameraViewModel
import com.umeng.analytics.MobclickAgent

/**
 * 定制规格分组列表适配器
 */
class ShapeGroupAdapter(
    private val context: Context,
    private val model: ShapeCameraViewModel
) : BaseRecyclerAdapter<ShapeModelBean>(
    context, R.layout.item_shape_spec_group,
    model.shapeModels.value?.result!!
) {
    /**
     * Index of the highlighted row; starts at 0, so the first group is highlighted before any tap.
     */
    private var selectedPosition: Int = 0

    private fun onGroupClick(position: Int, item: ShapeModelBean) {
        // A tap on the row that is already highlighted does nothing, so contours is not set again
        // and no event is logged.
        if (selectedPosition != position) {
            selectedPosition = position
            this.notifyDataSetChanged()

            model.contours.value = item.value

            context.let {
                val event = when (item.groupName) {
                    "男士" -> "model_boy"
                    "女士" -> "model_girl"
                    "儿童" -> "model_child"
                    else -> ""
                }
                MobclickAgent.onEvent(it, event)
            }
        }
    }

    override fun convert(
        holder: BaseViewHolder,
        position: Int,
        item: ShapeModelBean,
        listSize: Int
    ) {
        val tvGroup = holder.getView(R.id.tvGroup) as TextView
        tvGroup.text = item.groupName

        // Both branches set a background because a recycled view keeps the previous row's
        // background.
        if (selectedPosition == position) {
            tvGroup.setBackgroundResource(R.drawable.border_top_yellow)
        } else {
            tvGroup.setBackgroundResource(R.drawable.transparent)
        }

        tvGroup.setOnClickListener { onGroupClick(position, item) }
    }

}
