/*
 * Saves a downloaded image into the public Pictures folder, shrinks a bitmap to fit a JPEG size
 * limit, and opens this app's system settings page. PhotoDownloadTask calls saveImage once for
 * each photo it downloads.
 */
package com.cymezo.pro.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File

object FileUtils {

    /**
     * 保存到相册目录（Pictures），成功返回 true
     */
    fun saveImage(body: ResponseBody?, name: String, context: Context): Boolean {
        // A null body counts as failure, and storage is never touched.
        if (body == null) return false
        return try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            val file = File(dir, name)
            // Both streams are closed by use even if the copy throws, and an existing file with
            // the same name is overwritten.
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            // Asks the media scanner to index the file so gallery apps can list it; the scan runs
            // asynchronously and its outcome is not awaited.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
            true
        } catch (e: Exception) {
            Logger.e("saveImage", e)
            false
        }
    }

    /**
     * JPEG 质量从 100 起每次降 step，直到不超过 maxKb
     */
    fun compressBitmap(bitmap: Bitmap, step: Int, maxKb: Int): ByteArray {
        val output = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
        // The loop stops once the output fits or quality cannot drop by another full step. With
        // step 10 it tries 100, 90 … 10 and returns the quality-10 bytes even if they are still
        // too large.
        while (output.size() > maxKb * 1024 && quality > step) {
            quality -= step
            // reset empties the buffer so each pass measures only the current quality's bytes.
            output.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
        }
        return output.toByteArray()
    }

    fun openAppSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
