/*
 * Shows every intensive-beauty result on the spec's background gradient. The list is held by
 * reference and null entries are placeholders that show only the colour, so the owner fills
 * entries in and notifies the adapter.
 */
package com.cymezo.pro.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.shape.util.createGradientDrawable
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.AllBeautyResult
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean

/**
 * 全部精修照片；null 项是尚未返回的占位，只显示底色
 */
class AllBeautyPhotoAdapter(
    private val data: List<AllBeautyResult.Result?>,
    private val background: SpecColorBean
) : RecyclerView.Adapter<AllBeautyPhotoAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: ImageView = itemView.findViewById(R.id.ivAllBeautyPhoto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_all_beauty_photo, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Applied on every bind, so placeholders and loaded photos share the same background.
        holder.photo.background = background.createGradientDrawable()
        val result = data[position]
        if (result == null) {
            // Clears any image left in a recycled holder, so a placeholder never shows another
            // row's photo.
            holder.photo.setImageDrawable(null)
        } else {
            Glide.with(holder.photo).load(result.image_url).into(holder.photo)
        }
    }

    override fun getItemCount() = data.size
}
