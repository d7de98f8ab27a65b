/* Stand-in for the camera wrapper's CameraException (com.cymezo.cameraview, a camera device). */
package com.cymezo.cameraview

class CameraException(cause: Throwable) : RuntimeException(cause)
