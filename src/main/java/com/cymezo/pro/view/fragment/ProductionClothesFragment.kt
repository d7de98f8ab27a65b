/*
 * Shows an outfit picker fed by the shared view model: an added original entry first, then every
 * outfit of every group in order. The highlight is tracked by clothes key, where null means the
 * original entry. Taps write the chosen outfit, or null for the original entry, into
 * currentClothes. A rollback restores the highlight from its recorded outfit.
 */
package com.cymezo.pro.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.ClothesData
import com.cymezo.pro.view.adapter.BaseAdapter
import com.cymezo.pro.view.base.BaseFragment
import com.cymezo.pro.viewmodel.ProductionViewModel

/**
 * 换装：第一项“原装”不换，其余为各组服装，选中项交给 currentClothes
 */
class ProductionClothesFragment : BaseFragment(R.layout.fragment_production_clothes) {

    private val model: ProductionViewModel by activityViewModels()

    private var selectedKey: String? = null

    private val adapter = object : BaseAdapter<ClothesData.ValueData>(layoutId = R.layout.item_clothes) {
        override fun convert(item: View, data: ClothesData.ValueData, position: Int) {
            item.findViewById<TextView>(R.id.tvClothesName).text = data.name
            val image = item.findViewById<ImageView>(R.id.ivClothes)
            if (data.image_url.isEmpty()) image.setImageResource(R.mipmap.ic_clothes_none)
            else Glide.with(item).load(data.image_url).into(image)
            // Matching is by key, so every item sharing the selected key is highlighted.
            val selected = if (selectedKey == null) position == 0 else data.clothes_key == selectedKey
            item.setBackgroundResource(if (selected) R.drawable.border_blue_3dp else R.drawable.border_white_3dp)
        }
    }

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvClothes).adapter = adapter
        adapter.setOnItemClickListener { position, _, data ->
            selectedKey = if (position == 0) null else data.clothes_key
            adapter.notifyDataSetChanged()
            model.currentClothes.value = if (position == 0) null else data
        }
        // With groups of 3 and 2 outfits the list holds 6 items, and index 0 is the added original
        // entry.
        model.clothes.observe(viewLifecycleOwner) { groups ->
            adapter.setData(listOf(ClothesData.ValueData(name = "原装")) + groups.flatMap { it.value })
        }
        model.manufactureRollback.observe(viewLifecycleOwner) {
            // Only the highlight is restored, and currentClothes is left as it is. A null outfit
            // highlights the original entry.
            selectedKey = it.clothe?.clothes_key
            adapter.notifyDataSetChanged()
        }
    }
}
