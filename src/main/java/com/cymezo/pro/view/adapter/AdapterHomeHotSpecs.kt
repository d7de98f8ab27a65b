/*
 * Binds a hot spec card: the recommend badge, print button and new badge are toggled from the
 * bean's flags and name, and the name plus pixel and millimetre sizes are written as text.
 */
package com.cymezo.pro.view.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.view.base.baseAdapter.BaseRecyclerAdapter
import com.cymezo.pro.view.base.baseAdapter.BaseViewHolder

class AdapterHomeHotSpecs(context: Context, data: List<SpecInfoBean>) :
    BaseRecyclerAdapter<SpecInfoBean>(context, R.layout.item_rv_home_hot_spec, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecInfoBean, listSize: Int) {
        // Each toggle sets both VISIBLE and GONE, because recycled rows otherwise keep the
        // previous item's state.
        if(item.hot_icon){
            holder.itemView.findViewById<ImageView>(R.id.iv_recommend).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_recommend).visibility = View.GONE
        }
        if(item.photo_params.is_print){
            holder.itemView.findViewById<Button>(R.id.btn_print).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<Button>(R.id.btn_print).visibility = View.GONE
        }
        // The new badge appears only for one exact spec name; any other name hides it.
        if(item.photo_params.spec_name == "结婚照") {
            holder.itemView.findViewById<ImageView>(R.id.ivNew).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivNew).visibility = View.GONE
        }
        holder.setText(R.id.spec_name, item.photo_params.spec_name)
        // Only the first two entries of each size list are read, so each list needs at least two.
        // For example, px_size [295, 413] becomes "295×413px".
        var px = String.format("%s×%spx", item.photo_params.px_size[0], item.photo_params.px_size[1])
        var mm = String.format("%s×%smm", item.photo_params.mm_size[0], item.photo_params.mm_size[1])
        holder.setText(R.id.spec_px, px)
        holder.setText(R.id.spec_mm, mm)
    }

}
