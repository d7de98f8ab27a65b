/*
 * Gets the outcome of CameraView.takePicture: either the taken bytes or a failure.
 */
package com.cymezo.ProfessionalIDPhoto.camera

import android.hardware.Camera

interface CameraCallback {
    fun onPictureTaken(bytes: ByteArray, camera: Camera)

    fun onFailed()
}
