/*
 * Template list that shows each template's image and name, with a blue border on the row whose
 * template equals selectedTemplate and a white border on the others.
 */
package com.cymezo.pro.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.DeepBeautyTemplate

/**
 * 精修模板列表，selectedTemplate 那一项高亮
 */
class IntensiveBeautyAdapter : BaseAdapter<DeepBeautyTemplate.Template>(layoutId = R.layout.item_intensive_beauty) {

    /**
     * Changing this does not redraw any rows; the caller must notify the adapter.
     */
    var selectedTemplate: String? = null

    override fun convert(item: View, data: DeepBeautyTemplate.Template, position: Int) {
        Glide.with(item).load(data.image_url).into(item.findViewById<ImageView>(R.id.ivTemplate))
        item.findViewById<TextView>(R.id.tvTemplateName).text = data.name
        item.setBackgroundResource(
            if (data.template == selectedTemplate) R.drawable.border_blue_3dp
            else R.drawable.border_white_3dp
        )
    }
}
