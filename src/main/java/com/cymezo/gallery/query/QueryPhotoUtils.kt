/*
 * Reads image rows from the external MediaStore files table and turns them into an Album.
 * queryMediaCursor returns a cursor sorted newest-modified first, parsePhotos walks it, keeps the
 * rows that isValidMedia accepts, builds a content Uri from each row id and closes the cursor, and
 * assembleAlbum then groups the photos. The calls are meant to run in that order, query then parse
 * then assemble, as GalleryViewModel does.
 */
package com.cymezo.gallery.query

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.cymezo.gallery.model.Album
import com.cymezo.gallery.model.Photo
import java.io.File

private const val TAG = "QueryPhotoUtils"

/**
 * Each photo goes into two items: the fixed first item, which the first photo seeds while the
 * album is empty, and an item keyed by its parent directory's name. Input is newest first, so the
 * newest photo seeds the first item. Two directories with the same name share one key, and Album
 * decides what a repeated addAlbumItem does.
 */
internal fun List<Photo>.assembleAlbum(): Album {
    val album = Album()
    forEach { photo ->
        if (album.isEmpty()) {
            album.addAlbumItem("\u6240\u6709\u56fe\u7247", "", photo.path, photo.uri)
        }
        album.getAlbumItem("\u6240\u6709\u56fe\u7247")?.addImageItem(photo)
        // A bare file name has no parent, so that photo is added only to the fixed item.
        File(photo.path).parentFile?.let {
            album.addAlbumItem(it.name, it.absolutePath, photo.path, photo.uri)
            album.getAlbumItem(it.name)?.addImageItem(photo)
        }
    }
    return album
}

internal fun queryMediaCursor(context: Context): Cursor? {
    // Reads the shared files table rather than the images table, so the MEDIA_TYPE filter picks
    // the rows.
    val uri = MediaStore.Files.getContentUri("external")
    val selectionArgs = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
    val projection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATE_MODIFIED,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.WIDTH,
        MediaStore.Files.FileColumns.HEIGHT,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.DURATION
    )
    // Empty files are left out by the size check. A null cursor passes straight through, and
    // parsePhotos treats it as empty.
    return context.contentResolver.query(
        uri,
        projection,
        "(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?)" +
                " AND ${MediaStore.MediaColumns.SIZE} > 0",
        selectionArgs,
        MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
    )
}

// Accepts only existing, non-GIF, non-video files
internal fun isValidMedia(path: String?, name: String?, type: String?, file: File?): Boolean {
    if (name == null) return false
    // Type is checked before path, so a video row is rejected even when its path is null.
    if (type != null && type.contains("video")) {
        return false
    }
    if (path == null) return false
    if (name.endsWith(".gif", true)) return false
    // This touches the file system once for each row, so the cost grows with the number of rows.
    if (file == null || !file.exists() || !file.isFile) return false
    return true
}

/**
 * A null cursor or an empty cursor gives an empty list. With justNeedFirst, returns as soon as one
 * row passes isValidMedia. The cursor is closed either way.
 */
internal fun Cursor?.parsePhotos(justNeedFirst: Boolean = false): List<Photo> {
    val list = mutableListOf<Photo>()
    this?.let { cursor ->
        cursor.apply {
            if (moveToFirst()) {
                // getColumnIndex returns -1 for a column missing from the projection.
                // queryMediaCursor requests all four of these.
                val idColumn = getColumnIndex(MediaStore.Images.Media._ID)
                val dataColumn = getColumnIndex(MediaStore.Images.Media.DATA)
                val nameColumn = getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                val typeColumn = getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
                do {
                    val id = getString(idColumn)
                    val path = getString(dataColumn)
                    val name = getString(nameColumn)
                    val type = getString(typeColumn)
                    // A null or blank path gives a null file, which isValidMedia rejects.
                    val file = if (path.isNullOrBlank()) null else File(path)
                    if (isValidMedia(path, name, type, file)) {
                        val uri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                        // The !! holds because isValidMedia already returned false for a null
                        // path.
                        list.add(Photo(uri, path!!))
                        if (justNeedFirst) {
                            // The cursor is closed here because this return skips the close after
                            // the loop.
                            close()
                            return list
                        }
                    }
                } while (moveToNext())
            }
            close()
        }
    }
    return list
}
