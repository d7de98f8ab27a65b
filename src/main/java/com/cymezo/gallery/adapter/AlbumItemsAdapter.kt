/*
 * Lists the albums with cover, name and photo count, and reports a tapped row by index.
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
import com.cymezo.gallery.model.AlbumItem

/**
 * 相簿列表：封面、名称和图片数
 */
class AlbumItemsAdapter(
    private val context: Context,
    private val albums: ArrayList<AlbumItem>,
    private val listener: AlbumItemsAdapterListenerApi
) : RecyclerView.Adapter<AlbumItemsAdapter.AlbumViewHolder>() {

    interface AlbumItemsAdapterListenerApi {
        /**
         * i is the adapter position at tap time, which indexes the same albums list.
         */
        fun onAlbumSelected(i: Int)
    }

    class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView = itemView.findViewById(R.id.iv_album_cover)
        val tvName: TextView = itemView.findViewById(R.id.tv_album_name)
        val tvCount: TextView = itemView.findViewById(R.id.tv_album_photos_count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder =
        AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.g_item_album, parent, false))

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val album = albums[position]
        // The cover is loaded through the shared Gallery engine, so it matches the photo grid.
        Gallery.imageEngine.loadPhoto(context, album.coverImageUri, holder.ivCover)
        holder.tvName.text = album.name
        holder.tvCount.text = album.photos.size.toString()
        // Reads adapterPosition at tap time rather than capturing position, so the index is still
        // right after items move. It can be NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener.onAlbumSelected(holder.adapterPosition) }
    }

    /**
     * The count follows the list, which the caller can change as long as it then notifies the
     * adapter.
     */
    override fun getItemCount(): Int = albums.size
}
