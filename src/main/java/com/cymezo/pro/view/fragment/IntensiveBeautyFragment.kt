/*
 * Lists beauty templates from the activity-scoped ProductionViewModel and highlights one. Taps
 * store the item in currentBeautyTemplate, a rollback restores the highlight from
 * deepBeautyTemplate, and each new list highlights its first entry.
 */
package com.cymezo.pro.view.fragment

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.adapter.IntensiveBeautyAdapter
import com.cymezo.pro.view.base.BaseFragment
import com.cymezo.pro.viewmodel.ProductionViewModel

class IntensiveBeautyFragment : BaseFragment(R.layout.fragment_intensive_beauty) {
    /**
     * Activity scope shares this state with sibling fragments.
     */
    private val model: ProductionViewModel by activityViewModels()

    private val adapter by lazy { IntensiveBeautyAdapter() }

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.intensiveBeautyList).adapter = adapter

        adapter.setOnItemClickListener { position, itemView, data ->
            adapter.selectedTemplate = data.template
            // A full refresh redraws both the old and the new highlighted rows.
            adapter.notifyDataSetChanged()
            model.currentBeautyTemplate.value = data
        }

        model.manufactureRollback.observe(viewLifecycleOwner) {
            adapter.selectedTemplate = it.deepBeautyTemplate?.template
            adapter.notifyDataSetChanged()
        }

        model.beautyTemplate.observe(viewLifecycleOwner) {
            // An empty list yields null, so nothing stays highlighted.
            adapter.selectedTemplate = it.getOrNull(0)?.template
            adapter.setData(it)
        }
    }

    companion object {
        private const val TAG = "IntensiveBeautyFragment"
    }
}
