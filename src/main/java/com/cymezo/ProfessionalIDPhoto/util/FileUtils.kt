/*
 * Reads and writes the photo files kept under AppConfig.FILE_PATH, and resolves picked image URIs
 * to file paths.
 */
package com.cymezo.ProfessionalIDPhoto.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.cymezo.ProfessionalIDPhoto.config.AppConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Every method returns null, or does nothing, on bad input instead of throwing IO errors.
 */
object FileUtils {

    /** The file path behind a picked image, or null when it has none. */
    @JvmStatic
    fun getPath(uri: Uri?, context: Context): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // A null cursor or an empty result gives null, and use closes the cursor.
        return context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) else null
        }
    }

    @JvmStatic
    fun readBytes(path: String): ByteArray? = try {
        File(path).readBytes()
    } catch (e: IOException) {
        null
    }

    /** Saves the bitmap as a JPEG in AppConfig.FILE_PATH and returns its file name, or null. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        // Named by the current time in milliseconds.
        val name = "photo_${System.currentTimeMillis()}.jpg"
        return try {
            File(AppConfig.FILE_PATH).mkdirs()
            FileOutputStream(File(AppConfig.FILE_PATH, name)).use {
                // Quality 100 keeps the most JPEG detail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            // Returns the bare name, not the full path. Callers join it with AppConfig.FILE_PATH,
            // as EnvironmentVerifyActivity does.
            name
        } catch (e: IOException) {
            Logger.error("saveBitmap: $e")
            null
        }
    }

    @JvmStatic
    fun deleteFile(context: Context, fileName: String?) {
        // The boolean result of delete is not checked.
        if (fileName != null) File(AppConfig.FILE_PATH, fileName).delete()
    }
}
