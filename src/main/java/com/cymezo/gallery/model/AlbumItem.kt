/*
 * The photos list is public and mutable; addImageItem appends in call order and does not check for
 * duplicates.
 */
package com.cymezo.gallery.model

import android.net.Uri

/**
 * 一个相簿：名称、所在目录、封面和其中的图片
 */
class AlbumItem(
    val name: String,
    val folderPath: String,
    val coverImagePath: String,
    val coverImageUri: Uri
) {
    val photos = ArrayList<Photo>()

    fun addImageItem(photo: Photo) {
        photos.add(photo)
    }
}
