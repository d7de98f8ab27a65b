/*
 * Binds SpecInfoBean search results into spec rows. Each row shows the spec name, pixel and
 * millimetre sizes and a file-size range, all read from the item's photo_params, and the print
 * button appears only for printable specs.
 */
package com.cymezo.pro.view.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.view.base.baseAdapter.BaseRecyclerAdapter
import com.cymezo.pro.view.base.baseAdapter.BaseViewHolder

class AdapterSearchSpecsList(context: Context, data: List<SpecInfoBean>) :
    BaseRecyclerAdapter<SpecInfoBean>(context, R.layout.item_rv_search_spec, data) {

    /**
     * Expects exactly two entries, a low and a high value, each integer-divided by 1024 before the
     * kb suffix, e.g. ["20480", "51200"] gives "20 ~ 50 kb". A null or empty list, any other size,
     * or a null or "0" second entry returns the fixed 大于10 kb text, while a null or "0" first
     * entry just becomes 0.
     */
    private fun getFileSize(list: List<String?>?): String {

        return if (!list.isNullOrEmpty() && list.size == 2) {

            val min = if (list[0] != null && list[0] != "0") {
                "${(list[0]!!.toInt() / 1024)}"
            } else {
                "0"
            }
            val max = if (list[1] != null && list[1] != "0") {
                "${(list[1]!!.toInt() / 1024)}"
            } else {
                return "大于10 kb"
            }
            "$min ~ $max kb"
        } else {
            "大于10 kb"
        }
    }


    override fun convert(holder: BaseViewHolder, position: Int, item: SpecInfoBean, listSize: Int) {
        if (item.photo_params.is_print) {
            holder.itemView.findViewById<Button>(R.id.btnPrint).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<Button>(R.id.btnPrint).visibility = View.GONE
        }

        val specName = item.photo_params.spec_name
        holder.setText(R.id.spec_name, specName)

        val px = String.format("%s×%spx", item.photo_params.px_size[0], item.photo_params.px_size[1])

        val mm = String.format("%s×%smm", item.photo_params.mm_size[0], item.photo_params.mm_size[1])

        holder.setText(R.id.spec_px, px)
        holder.setText(R.id.spec_mm, mm)

        val fileSize = item.photo_params.file_size

        holder.setText(R.id.spec_file_size, getFileSize(fileSize))

    }
}
