/*
 * Shows a grid of photos where at most one can be selected. Tapping the image asks the listener
 * for a preview, and tapping the corner marker toggles the selection. After a toggle every row is
 * rebound, and the listener learns whether the done button should show.
 */
package com.cymezo.gallery.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.R
import com.cymezo.gallery.model.Photo

/**
 * 图片网格，单选：点图片预览，点右上角选中或取消
 */
class PhotosAdapter(
    private val context: Context,
    private val photos: ArrayList<Photo>,
    private val listener: PhotosAdapterListenerApi
) : RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder>() {

    interface PhotosAdapterListenerApi {
        fun onDoneVisibilityChanged(visible: Boolean)
        fun onPhotoPreview(photo: Photo)
    }

    /**
     * Only this adapter changes it; null means nothing is selected.
     */
    var selectedPhoto: Photo? = null
        private set

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
        val tvSelector: TextView = itemView.findViewById(R.id.tv_selector)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.g_item_photo, parent, false)
        // 三列正方形
        view.layoutParams.height = context.resources.displayMetrics.widthPixels / 3
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val photo = photos[position]
        Gallery.imageEngine.loadPhoto(context, photo.uri, holder.ivPhoto)
        // Compares by Photo's equals against the single selection.
        val selected = photo == selectedPhoto
        holder.tvSelector.isSelected = selected
        // With single selection the marker shows "1" or nothing.
        holder.tvSelector.text = if (selected) "1" else ""
        holder.ivPhoto.setOnClickListener { listener.onPhotoPreview(photo) }
        holder.tvSelector.setOnClickListener {
            // `selected` was captured at bind time. Tapping a selected photo clears it, and
            // tapping another photo replaces the selection.
            selectedPhoto = if (selected) null else photo
            // Rebinds all rows so the old selection's marker clears and every click handler
            // captures the new state.
            notifyDataSetChanged()
            // Done is visible exactly when a photo is selected.
            listener.onDoneVisibilityChanged(selectedPhoto != null)
        }
    }

    override fun getItemCount(): Int = photos.size
}
