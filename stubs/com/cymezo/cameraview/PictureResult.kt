/* Stand-in for the camera wrapper's PictureResult (com.cymezo.cameraview, a camera device): a JPEG and its file. */
package com.cymezo.cameraview

import java.io.File

class PictureResult(val data: ByteArray, private val file: File) {
    fun imagePath(): File = file
}
