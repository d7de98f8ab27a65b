/*
 * Shows the background colour choices from the activity-wide view model and keeps the highlighted
 * swatch in step with currentBackgroundIndex. A tap only writes the index, and the index observer
 * then moves the highlight, so any other writer of the index updates this list too.
 */
package com.cymezo.pro.view.fragment

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.view.adapter.AdapterBackGroundColor
import com.cymezo.pro.view.base.BaseFragment
import com.cymezo.pro.view.base.baseAdapter.OnItemClickListener
import com.cymezo.pro.viewmodel.ProductionViewModel

/**
 * 底色：选中的下标交给 currentBackgroundIndex
 */
class ProductionBackgroundColorFragment : BaseFragment(R.layout.fragment_production_background_color) {

    private val model: ProductionViewModel by activityViewModels()

    override fun initUI() {
        val list = requireView().findViewById<RecyclerView>(R.id.rvBackgroundColor)
        // Each new colour list gets a fresh adapter, starting from the current index, or from 0 if
        // none is set yet.
        model.backgroundColors.observe(viewLifecycleOwner) { colors ->
            val adapter = AdapterBackGroundColor(requireContext(), colors)
            adapter.selectedPosition = model.currentBackgroundIndex.value ?: 0
            adapter.setOnItemClickListener(object : OnItemClickListener<SpecColorBean> {
                override fun onItemClick(v: View, position: Int, item: SpecColorBean) {
                    model.currentBackgroundIndex.value = position
                }
            })
            list.adapter = adapter
        }
        model.currentBackgroundIndex.observe(viewLifecycleOwner) {
            (list.adapter as? AdapterBackGroundColor)?.apply {
                selectedPosition = it
                notifyDataSetChanged()
            }
        }
    }
}
