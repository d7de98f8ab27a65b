/* Stand-in for the camera wrapper's CameraListener (com.cymezo.cameraview, a camera device). */
package com.cymezo.cameraview

abstract class CameraListener {
    open fun onPictureTaken(result: PictureResult) {}

    open fun onCameraError(exception: CameraException) {}
}
