/*
 * Single-choice exam list. selectedPosition starts at 0, and each click redraws the old and the
 * new selected rows.
 */
package com.cymezo.pro.view.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.Examination

/**
 * 考试列表，单选，默认选中第一项
 */
class ExamAdapter : BaseAdapter<Examination.Exam>(layoutId = R.layout.item_exam) {

    private var selectedPosition = 0

    /**
     * Returns null when the list is empty, because index 0 does not exist then.
     */
    fun getDataOrNull(): Examination.Exam? = dataList.getOrNull(selectedPosition)

    override fun convert(item: View, data: Examination.Exam, position: Int) {
        item.findViewById<TextView>(R.id.tv_exam_name).text = data.name
        item.findViewById<TextView>(R.id.tv_exam_description).text = data.description
        item.findViewById<CheckBox>(R.id.cb_exam_select).isChecked = selectedPosition == position
        // This replaces the click listener BaseAdapter attaches, so a callback given to
        // setOnItemClickListener is not called for these rows.
        item.setOnClickListener {
            val lastPosition = selectedPosition
            selectedPosition = position
            // Both rows are notified so the old checkbox clears and the new one checks; clicking
            // the selected row just redraws it.
            notifyItemChanged(lastPosition)
            notifyItemChanged(selectedPosition)
        }
    }
}
