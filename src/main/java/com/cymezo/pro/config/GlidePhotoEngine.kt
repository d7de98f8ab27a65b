/*
 * Implements the gallery's image-loading hook by having Glide load the image at a URI into a view
 * with a cross-fade.
 */
package com.cymezo.pro.config

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.cymezo.gallery.engine.ImageEngine

object GlidePhotoEngine : ImageEngine {
    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        // Glide ties the request to this context's lifecycle.
        Glide.with(context)
            .load(uri)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

}
