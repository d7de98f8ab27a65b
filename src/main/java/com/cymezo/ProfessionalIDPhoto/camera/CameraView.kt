/*
 * Manages an android.hardware.Camera that is tied to the surface lifecycle. surfaceCreated sets
 * hasSurface and opens the camera, and surfaceDestroyed clears it and releases. refresh and
 * switchCamera reopen the camera only while a surface exists. getDegree combines the sensor
 * orientation with the screen rotation, which is used both for the preview and for turning saved
 * pictures upright.
 */
package com.cymezo.ProfessionalIDPhoto.camera

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Camera preview on android.hardware.Camera. The camera opens when the surface is created and is
 * freed when it goes; refresh opens it again after release or a failed shot.
 */
@Suppress("DEPRECATION")
class CameraView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {

    private var camera: Camera? = null
    /**
     * Index passed to Camera.open and getCameraInfo; it changes only in switchCamera.
     */
    private var cameraId = 0
    /**
     * Guards refresh so the camera is not opened without a surface to preview on.
     */
    private var hasSurface = false

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
        release()
    }

    fun refresh() {
        release()
        if (hasSurface) openCamera()
    }

    fun release() {
        camera?.let {
            it.stopPreview()
            it.release()
        }
        // Cleared even when no camera was open, so release can be called repeatedly.
        camera = null
    }

    fun switchCamera() {
        if (Camera.getNumberOfCameras() < 2) return
        // Cycles through the cameras; with two cameras the index goes 0 → 1 → 0.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras()
        refresh()
    }

    fun takePicture(callback: CameraCallback) {
        // With no open camera the callback fails at once instead of waiting.
        val current = camera ?: return callback.onFailed()
        try {
            // Only the JPEG callback is set. Null or empty data counts as a failure, and a
            // RuntimeException thrown by the call also reports failure.
            current.takePicture(null, null) { data, cam ->
                if (data == null || data.isEmpty()) callback.onFailed() else callback.onPictureTaken(data, cam)
            }
        } catch (e: RuntimeException) {
            callback.onFailed()
        }
    }

    /** Degrees the taken picture must turn to stand upright on the screen. */
    fun getDegree(): Int {
        val info = cameraInfo() ?: return 0
        // For example, a back camera with orientation 90 on a screen at ROTATION_0 gives 90, and a
        // front camera with orientation 270 at ROTATION_90 gives (270 + 90) % 360 = 0.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (info.orientation + displayDegrees()) % 360
        } else {
            (info.orientation - displayDegrees() + 360) % 360
        }
    }

    private fun cameraInfo(): Camera.CameraInfo? = try {
        Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
    } catch (e: RuntimeException) {
        null
    }

    /**
     * A context that is not an Activity counts as rotation 0.
     */
    private fun displayDegrees(): Int = when ((context as? Activity)?.windowManager?.defaultDisplay?.rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }

    private fun openCamera() {
        try {
            val opened = Camera.open(cameraId)
            camera = opened
            // The front camera's preview is mirrored, so it turns the other way.
            val info = cameraInfo()
            // For example, a front camera with orientation 270 at rotation 0 gives getDegree 270,
            // so the preview turns (360 − 270) % 360 = 90.
            opened.setDisplayOrientation(
                if (info?.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - getDegree()) % 360 else getDegree()
            )
            opened.setPreviewDisplay(holder)
            opened.startPreview()
        } catch (e: Exception) {
            // Any failure while opening or starting the preview frees the camera, leaving camera
            // null so takePicture reports failure.
            release()
        }
    }
}
