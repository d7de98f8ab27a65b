/*
 * Base activity that turns a subclass-supplied camera preview into a capture flow. Setup asks for
 * camera permission here rather than letting the view ask. The camera opens on resume only if
 * permission is already held, closes on pause and is destroyed with the activity. Each captured
 * picture is shown in a preview dialog whose callback hands the result to the subclass's
 * onPictureTaken. Camera errors and dialog failures both go to onPictureError.
 */
package com.cymezo.pro.view.activity

import com.cymezo.cameraview.CameraException
import com.cymezo.cameraview.CameraListener
import com.cymezo.cameraview.CameraView
import com.cymezo.cameraview.PictureResult
import com.cymezo.cameraview.controls.Facing
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.dialog.CameraPreviewDialog

abstract class AbstractCameraActivity : BaseActivity() {

    companion object {
        private const val TAG = "AbstractCameraActivity"
    }

    abstract val previewView: CameraView

    private val cameraListener = object : CameraListener() {
        override fun onPictureTaken(result: PictureResult) {
            try {
                // The subclass callback runs only through the dialog's callback, not as soon as
                // the picture arrives.
                CameraPreviewDialog.launch(
                    this@AbstractCameraActivity,
                    result.data,
                    { this@AbstractCameraActivity.onPictureTaken(result) }
                )

            } catch (e : Exception){
                // A failure to show the dialog is reported the same way as a camera error.
                onPictureError()
            }

        }

        override fun onCameraError(exception: CameraException) {
            onPictureError()
        }
    }

    override fun initUI() {
        // Permission prompts come from usePermission, so the view must not raise its own.
        previewView.setRequestPermissions(false)
        previewView.addCameraListener(cameraListener)
        usePermission(REQUEST_CAMERA_CODE)
    }

    abstract fun onPictureTaken(result : PictureResult)

    override fun onDestroy() {
        super.onDestroy()
        previewView.destroy()
    }

    protected fun takePhoto() = usePermission(REQUEST_CAMERA_CODE) {
        // If the camera is not open yet, the request is dropped without any message.
        if (previewView.isOpened) previewView.takePicture()
    }

    protected fun switchCamera() {
        if (previewView.isOpened){
            // BACK switches to FRONT and any other facing switches to BACK.
            previewView.facing = if (previewView.facing == Facing.BACK)
                Facing.FRONT
            else
                Facing.BACK
        }
    }

    override fun onPause() {
        super.onPause()
        previewView.close()
    }

    override fun onResume() {
        super.onResume()
        // Without permission the preview stays closed until a later resume.
        if (haveCameraPermission()) previewView.open()
    }


    /**
     * Subclasses may override this; by default it hides the progress bar and shows a toast.
     */
    open fun onPictureError() {
        dismissProgressBar()
        ToastUtil.showToast("拍摄异常，您可以到意见反馈报告此问题")
    }
}
