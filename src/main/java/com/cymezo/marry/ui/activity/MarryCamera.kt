/*
 * Runs a camera screen whose photo, taken on the camera or picked from the gallery, is uploaded
 * through MarryCameraViewModel. The upload's key is passed back to the view model's manufacture
 * call, and a successful task result opens MarryPreviewActivity with that key and the task id. A
 * rotation-vector sensor listener turns the icons and swaps the overlay bitmap when the phone is
 * held sideways. The listener is registered in initUI and onResume and unregistered in onPause and
 * onDestroy. An optional 3 or 7 second countdown can delay each shot.
 */
package com.cymezo.marry.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.extensions.handler
import app.extensions.ifSuccess
import app.extensions.launchActivity
import app.extensions.setThrottledClickListener

import com.lxj.xpopup.XPopup

import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.cameraview.CameraView
import com.cymezo.cameraview.PictureResult
import com.cymezo.cameraview.controls.Facing
import com.cymezo.marry.ui.dialog.MarryGuideDialog
import com.cymezo.marry.ui.model.MarryCameraViewModel
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.activity.AbstractCameraActivity
import com.cymezo.pro.view.customView.TimeShooting

import kotlinx.android.synthetic.main.activity_marry_camera.*

class MarryCamera : AbstractCameraActivity(), SensorEventListener {

    private val model by lazy {
        ViewModelProvider(this)[MarryCameraViewModel::class.java]
    }
    private var touchShooting: Boolean = false
    // True while a countdown runs, so that further shutter presses start no second timer.
    private var isInTimeShooting: Boolean = false
    // Countdown length in seconds, cycled 0, 3, 7 by time_shooting; 0 shoots at once.
    private var timeShooting: Int = 0
    private var timer: TimeShooting? = null
    // Last orientation picked in onSensorChanged, so repeated events for the same pose do nothing.
    private var screenOrientation: Int = 0   // 0,90,270
    // Orientation last applied to the views by rotateViews.
    private var screenOrientationAfter: Int = 0   // 0,90,270
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    // Each lazy bitmap is decoded and transformed once, on first use for its angle.
    private val rotation90Bitmap by lazy { rotateBitmap(90.0f) }
    private val srcBitmap by lazy { rotateBitmap(0.0f) }
    private val rotation270Bitmap by lazy { rotateBitmap(-90.0f) }
    // Buffers reused on every sensor event, so no arrays are allocated per reading.
    private val rotationMatrix = FloatArray(16)
    private val remappedRotationMatrix = FloatArray(16)
    private val orientationAngles = FloatArray(3)

    // Decodes the line resource afresh on each call. Angle 0 only scales the image by 1.2. Any
    // other angle rotates and then scales by 1.4. For example, a 100x200 image at 90 becomes
    // 200x100 and then 280x140.
    private fun rotateBitmap(rotation: Float): Bitmap {
        var bmp = BitmapFactory.decodeResource(resources, R.mipmap.marry_camera_line)
        if (rotation == 0.0f) {
            val matrix = Matrix()
            matrix.postScale(1.2f, 1.2f)
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        } else {
            val matrix = Matrix()
            matrix.setRotate(rotation)
            matrix.postScale(1.4f, 1.4f)
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        }
        return bmp
    }

    // Only 0, 90 and 270 have any effect; other values leave everything unchanged. 270 turns the
    // views by -90 degrees, and animate makes each turn smooth.
    private fun rotateViews(orientation: Int) {
        if (orientation == 0) {
            // The views are already upright, so the bitmap and animations are not reapplied.
            if (screenOrientationAfter == 0) {
                return
            }
            m_topLine.setImageBitmap(srcBitmap)
            ivGuide.animate().rotation(0f)
            tv_camera_take_set.animate().rotation(0f)
            tv_camera_turn.animate().rotation(0f)
            touch_shooting.animate().rotation(0f)
            time_shooting.animate().rotation(0f)
            screenOrientationAfter = 0
        } else if (orientation == 90) {
            m_topLine.setImageBitmap(rotation90Bitmap)
            ivGuide.animate().rotation(90f)
            tv_camera_take_set.animate().rotation(90f)
            tv_camera_turn.animate().rotation(90f)
            touch_shooting.animate().rotation(90f)
            time_shooting.animate().rotation(90f)
            screenOrientationAfter = 90
        } else if (orientation == 270) {
            m_topLine.setImageBitmap(rotation270Bitmap)
            ivGuide.animate().rotation(-90f)
            tv_camera_take_set.animate().rotation(-90f)
            tv_camera_turn.animate().rotation(-90f)
            touch_shooting.animate().rotation(-90f)
            time_shooting.animate().rotation(-90f)
            screenOrientationAfter = 270
        }
    }

    // A picked image takes the same upload path as a captured photo, with progress shown until the
    // view model answers.
    private fun album() {
        openGallery { uri ->
            showProgressBar()
            model.upImage(uri)
        }
    }

    override val previewView: CameraView
        get() = cameraView

    override fun getView(): Int {
        return R.layout.activity_marry_camera
    }


    // With a countdown of 3, the timer gets (3 + 1) * 1000 = 4000 ms. It is kept in the timer
    // field so that onDestroy can cancel it. The flag is cleared only in timeFinish, just before
    // the shot.
    private fun checkTime() {
        if (isInTimeShooting) {
            return
        }
        if (timeShooting != 0) {
            isInTimeShooting = true
            val timer = TimeShooting((timeShooting + 1) * 1000L, count_timer).also { this.timer = it }
            count_timer.visibility = View.VISIBLE
            timer.setTimeFinishListener(object : TimeShooting.TimeFinishListener {
                override fun timeFinish() {
                    count_timer.visibility = View.GONE
                    isInTimeShooting = false
                    takePhoto()
                }
            })
            timer.start()
        } else {
            takePhoto()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initEvent() {

        // Returning true consumes the touch, so any touch on the hint hides it.
        camera_top_text.setOnTouchListener { v, _ ->
            v.visibility = View.GONE
            true
        }

        tv_album.setThrottledClickListener {
            album()
        }

        tv_camera_turn.setThrottledClickListener {
            // Any facing other than BACK switches to BACK, so the button toggles between the two
            // cameras.
            cameraView.facing = when (cameraView.facing) {
                Facing.BACK -> Facing.FRONT
                else -> Facing.BACK
            }
        }

        camera_take.setThrottledClickListener { checkTime() }
        ivGuide.setThrottledClickListener { XPopup.Builder(this).asCustom(MarryGuideDialog(this)).show() }
        camera_top_text.setThrottledClickListener { it.visibility = View.GONE }

        // Shows or hides the settings panel on each press.
        tv_camera_take_set.setThrottledClickListener {
            camera_take_set_dialog.visibility =
                    if (camera_take_set_dialog.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        }

        touch_shooting.setThrottledClickListener {
            // The flag only changes the icon and the text colour shown here.
            touchShooting = !touchShooting
            if (touchShooting) {
                m_touchShootingImage.setImageResource(R.mipmap.camera_touch_screen_shooting_selected)
                m_tvTouchShooting.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            } else {
                m_touchShootingImage.setImageResource(R.mipmap.camera_touch_screen_shooting_unselected)
                m_tvTouchShooting.setTextColor(ContextCompat.getColor(this, R.color.titleTextColor))
            }
        }

        time_shooting.setThrottledClickListener {
            // Cycles 0 to 3 to 7 and back to 0; the accent colour marks an active countdown.
            when (timeShooting) {
                0 -> {
                    timeShooting = 3
                    m_timeShootingImage.setImageResource(R.mipmap.time_lapse_shooting_3)
                    m_tvTimeShooting.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                }
                3 -> {
                    timeShooting = 7
                    m_timeShootingImage.setImageResource(R.mipmap.time_lapse_shooting_7)
                    m_tvTimeShooting.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                }
                7 -> {
                    timeShooting = 0
                    m_timeShootingImage.setImageResource(R.mipmap.time_lapse_shooting)
                    m_tvTimeShooting.setTextColor(ContextCompat.getColor(this, R.color.titleTextColor))
                }
            }
        }

        // An empty click listener makes the panel clickable, so taps on it do not reach the views
        // underneath.
        camera_take_set_dialog.setOnClickListener { }

    }

    override fun initUI() {
        super.initUI()

        //5秒后tv消失
        handler.postDelayed({
            // The delayed task can run after the activity starts finishing, so it touches the view
            // only while the activity is still active.
            if (!isFinishing) {
                if (camera_top_text.visibility == View.VISIBLE) {
                    camera_top_text.visibility = View.GONE
                }
            }
        }, 5000)

        // Any error ends the progress shown for an upload and is shown as a toast.
        model.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
        model.upKey.observe(this) {
            // A null or blank key starts no manufacture request.
            if (it.isNullOrBlank()) return@observe
            model.manufacture(it)
        }
        // A null result is ignored. Any other result hides the progress, and only success opens
        // the preview.
        model.taskResult.observe(this) { result ->
            if (result != null) {
                dismissProgressBar()
                result.ifSuccess {
                    this@MarryCamera.launchActivity(MarryPreviewActivity::class.java) { intent ->
                        intent.putExtra("key", model.upKey.value)
                        intent.putExtra("taskId", model.taskId)
                    }
                }
            }
        }
        // Starts with the unrotated overlay, matching screenOrientation 0.
        m_topLine.setImageBitmap(srcBitmap)

        val orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onResume() {
        super.onResume()
        // onPause stops the rotation updates; they start again here.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onPause() {
        sensorManager.unregisterListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        // Unregistered before teardown so no sensor event reaches views being destroyed; a running
        // countdown is stopped so it takes no photo.
        sensorManager.unregisterListener(this)
        timer?.cancel()
        super.onDestroy()
    }

    // The captured bytes are uploaded in the same way as a gallery image.
    override fun onPictureTaken(result: PictureResult) {
        showProgressBar()
        model.upImage(result.data)
    }

    // The rotation vector gives a rotation matrix, which is remapped and turned into pitch in
    // index 1 and roll in index 2. Roll from 46 to 135 degrees picks 270, and roll between -135
    // and -46 picks 90. Any other roll picks 0. For example, a roll of 60 gives 270 and the views
    // turn -90. A roll of 180 gives 0.
    override fun onSensorChanged(event: SensorEvent) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        // Remapping X and Z treats the phone as held upright, so the roll in orientationAngles[2]
        // tracks turning it sideways.
        SensorManager.remapCoordinateSystem(
            rotationMatrix, SensorManager.AXIS_X,
            SensorManager.AXIS_Z, remappedRotationMatrix
        )
        SensorManager.getOrientation(remappedRotationMatrix, orientationAngles)
        for (i in 0..2) {
            // getOrientation returns radians, so the ranges below are in degrees.
            orientationAngles[i] = Math.toDegrees(orientationAngles[i].toDouble()).toFloat()
        }
        if (orientationAngles[1] in 75f..105f) {  // 大幅度上下转动
            // Leaves the current orientation in place while the pitch is in this range.
            return
        }
        if (orientationAngles[2] in 46f..135f) {
            if (screenOrientation == 270) {
                return
            }
            screenOrientation = 270
            rotateViews(270)
        } else if (orientationAngles[2] > -135f && orientationAngles[2] < -46f) {
            if (screenOrientation == 90) {
                return
            }
            screenOrientation = 90
            rotateViews(90)
        } else {
            if (screenOrientation == 0) {
                return
            }
            screenOrientation = 0
            rotateViews(0)
        }
    }

    // Accuracy changes are ignored; each reading is used as it arrives.
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
