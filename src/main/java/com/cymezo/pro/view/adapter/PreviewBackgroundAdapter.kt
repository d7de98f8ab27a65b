/*
 * Binds each colour spec to a circle swatch, passing its start and end colours as a two-element
 * array, or null when start_color is -1.
 */
package com.cymezo.pro.view.adapter

import android.graphics.Color
import android.view.View
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.view.customView.CircleView

class PreviewBackgroundAdapter: BaseAdapter<SpecColorBean>(
    layoutId = R.layout.item_preview_color
) {
    override fun convert(item: View, data: SpecColorBean, position: Int) {
        item.findViewById<CircleView>(R.id.view_preview_color).setColor(
            if (data.start_color != -1) {
                // hex colour string, zero-padded to at least 6 digits
                val color1 = "#" + Integer.toHexString(data.start_color).padStart(6, '0')
                val color2 = "#" + Integer.toHexString(data.enc_color).padStart(6, '0')
                // Example: start_color 255 gives "ff", padded to "#0000ff"; trim leaves these
                // strings unchanged.
                intArrayOf(Color.parseColor(color1.trim()), Color.parseColor(color2.trim()))
            } else null
        )
    }

}
