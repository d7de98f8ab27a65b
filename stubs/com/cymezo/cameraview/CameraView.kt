/*
 * Stand-in for the camera wrapper's CameraView (com.cymezo.cameraview, a camera device, not usable
 * here). It opens when the camera permission is held, switches facing, and on takePicture hands its
 * listeners a JPEG: the file named by the system property idphoto.camera.picture if set, else one it
 * makes (a plain portrait: one face-coloured oval on a light background).
 */
package com.cymezo.cameraview

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cymezo.cameraview.controls.Facing
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Call open before takePicture: open counts the camera as opened only if the camera permission is
 * already granted, and takePicture otherwise does nothing. The JPEG is saved in the cache
 * directory, then posted on the main looper to a copy of the listener list, or a CameraException
 * is posted if that fails.
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var isOpened = false
        private set
    var facing = Facing.BACK
    private var requestPermissions = true
    private val listeners = mutableListOf<CameraListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        setBackgroundColor(Color.BLACK)
    }

    fun setRequestPermissions(requestPermissions: Boolean) {
        this.requestPermissions = requestPermissions
    }

    fun addCameraListener(listener: CameraListener) {
        listeners.add(listener)
    }

    fun open() {
        isOpened = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    fun close() {
        isOpened = false
    }

    fun destroy() {
        close()
        listeners.clear()
    }

    fun takePicture() {
        if (!isOpened) return
        val result = try {
            val path = System.getProperty("idphoto.camera.picture")
            val data = if (path != null) File(path).readBytes() else makePicture()
            val file = File(context.cacheDir, "picture_${System.currentTimeMillis()}.jpg")
            file.writeBytes(data)
            PictureResult(data, file)
        } catch (e: Exception) {
            mainHandler.post { listeners.toList().forEach { it.onCameraError(CameraException(e)) } }
            return
        }
        mainHandler.post { listeners.toList().forEach { it.onPictureTaken(result) } }
    }

    private fun makePicture(): ByteArray {
        val width = 600
        val height = 800
        val pixels = IntArray(width * height) { i ->
            val x = i % width
            val y = i / width
            val dx = (x - 300) / 130.0
            val dy = (y - 330) / 170.0
            when {
                dx * dx + dy * dy <= 1 -> Color.rgb(224, 172, 138)
                y > 560 -> Color.rgb(47, 58, 79)
                else -> Color.rgb(221, 227, 234)
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        bitmap.recycle()
        return out.toByteArray()
    }
}
