/*
 * Shows one guide image per page, where each list entry is a drawable resource ID.
 */
package app.ui.view.guide.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.ProfessionalIDPhoto.R

/**
 * 拍摄指南的翻页图片，一页一张
 */
class GuidePagerAdapter(private val context: Context, private val data: List<Int>) :
    RecyclerView.Adapter<GuidePagerAdapter.PageViewHolder>() {

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.ivGuidePage)
    }

    /**
     * The inflated layout must contain ivGuidePage, or the holder fails when it is built.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_guide_page, parent, false)
    )

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // Pages are fixed resources, so binding only swaps the image.
        holder.image.setImageResource(data[position])
    }

    override fun getItemCount() = data.size
}
