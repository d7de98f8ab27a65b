/*
 * Declares one callback that puts the photo at a Uri into an ImageView.
 */
package com.cymezo.gallery.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

/**
 * 相册加载图片的方式，由使用方提供
 */
interface ImageEngine {
    fun loadPhoto(context: Context, uri: Uri, imageView: ImageView)
}
