/*
 * Fills the same search-spec row layout from a SpecsGroupBean.SpecInfo, setting the name, the
 * pixel and millimetre sizes and the print button's visibility; unlike the search adapter, it sets
 * no file-size text.
 */
package com.cymezo.pro.view.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.SpecsGroupBean
import com.cymezo.pro.view.base.baseAdapter.BaseRecyclerAdapter
import com.cymezo.pro.view.base.baseAdapter.BaseViewHolder

class AdapterSpecsList(context: Context, data: List<SpecsGroupBean.SpecInfo>) :
    BaseRecyclerAdapter<SpecsGroupBean.SpecInfo>(context, R.layout.item_rv_search_spec, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecsGroupBean.SpecInfo, listSize: Int) {
        if (item.is_print) {
            holder.itemView.findViewById<Button>(R.id.btnPrint).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<Button>(R.id.btnPrint).visibility = View.GONE
        }

        holder.setText(R.id.spec_name, item.spec_name)

        // Reads indexes 0 and 1 of px_size and mm_size, so each list needs at least two entries;
        // values go in through %s, e.g. 295 and 413 give 295×413px.
        val px = String.format("%s×%spx", item.px_size[0], item.px_size[1])

        val mm = String.format("%s×%smm", item.mm_size[0], item.mm_size[1])

        holder.setText(R.id.spec_px, px)
        holder.setText(R.id.spec_mm, mm)
    }
}
