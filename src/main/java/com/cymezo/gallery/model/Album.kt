/*
 * Keeps albums in a public list, and addAlbumItem asks getAlbumItem for the name before adding. A
 * later album with the same name is ignored even when its folder or cover differ.
 */
package com.cymezo.gallery.model

import android.net.Uri

/**
 * 全部相簿，按加入顺序排列，同名相簿只保留第一个
 */
class Album {
    val albums = ArrayList<AlbumItem>()

    fun isEmpty(): Boolean = albums.isEmpty()

    fun addAlbumItem(name: String, folderPath: String, coverImagePath: String, coverImageUri: Uri) {
        // The name check is a linear scan, so adding n albums takes about n²/2 comparisons.
        if (getAlbumItem(name) == null) {
            albums.add(AlbumItem(name, folderPath, coverImagePath, coverImageUri))
        }
    }

    fun getAlbumItem(name: String): AlbumItem? = albums.firstOrNull { it.name == name }
}
