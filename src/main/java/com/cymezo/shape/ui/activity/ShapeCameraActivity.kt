/*
 * Lets the user shoot or pick a photo for a chosen spec, uploads it, and opens ShapeEditActivity
 * with the produced image. initUI reads the spec, registers the LiveData observers, then requests
 * the model list. The first group of that list fills contours, contours fill the ViewPager and set
 * modelUrl, and modelUrl loads the overlay image. A camera shot or an album pick calls upImage, a
 * non-null upKey triggers getShapeImage, and the shapeImage result opens the editor. A mask
 * overlay starts visible and is hidden after five seconds, on touch, or on back.
 */
package com.cymezo.shape.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.cameraview.CameraView
import com.cymezo.cameraview.PictureResult
import com.cymezo.pro.util.Logger
import com.cymezo.pro.util.NoMultiClickListener
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.activity.AbstractCameraActivity
import com.cymezo.pro.view.activity.WebActivity
import com.cymezo.pro.view.customView.MarqueeTextView
import com.cymezo.pro.view.customView.TimeShooting
import com.cymezo.shape.net.bean.ShapeSpecBean
import com.cymezo.shape.ui.custom.RoundedCornerDrawable
import com.cymezo.shape.ui.viewmodel.ShapeCameraViewModel
import com.umeng.analytics.MobclickAgent
import app.extensions.launchCoroutine
import app.extensions.loadBitmapFromUri
import app.extensions.setThrottledClickListener
import app.shape.adapter.ShapeContourPagerAdapter
import app.shape.adapter.ShapeGroupAdapter
import app.shape.util.dpToPx
import app.shape.util.handleResult
import app.shape.util.handleResultWithCallbacks
import app.shape.util.handleResultWithMessage
import app.shape.api.ShapeViewModels

class ShapeCameraActivity : AbstractCameraActivity() {
    /**
     * Icons for the three delay states 0, 3 and 7 used by the iv_time_lapse cycle; being lazy,
     * each is fetched on first use, and the !! throws if the resource yields null.
     */
    private val timeLapseShooting: Drawable by lazy { ContextCompat.getDrawable(this, R.mipmap.time_lapse_shooting)!! }
    private val timeLapseShooting3: Drawable by lazy { ContextCompat.getDrawable(this, R.mipmap.time_lapse_shooting_3)!! }
    private val timeLapseShooting7: Drawable by lazy { ContextCompat.getDrawable(this, R.mipmap.time_lapse_shooting_7)!! }

    /**
     * loadAlbumUri looks the view model up the same way, so its upload reaches the observers
     * registered here only when both calls return the same instance.
     */
    private val viewModel: ShapeCameraViewModel by lazy { ShapeViewModels.getCameraViewModel(this) }

    /**
     * Only 0, 3 or 7 are ever assigned, cycled by the iv_time_lapse click handler; 0 means shoot
     * at once.
     */
    private var timeShooting = 0 //定时拍照时间
    /**
     * Set when a countdown starts and cleared in timeFinish, so checkTime ignores taps while one
     * is running.
     */
    private var isInTimeShooting = false //是否定时拍照中

    /**
     * Null here makes initUI finish early, before observers are registered, so the spec!! in the
     * upKey observer only runs with a non-null value.
     */
    private var spec: ShapeSpecBean? = null

    //5秒后隐藏蒙层
    private inner class ShapeCountdownTimer : CountDownTimer(5000, 1000) {
        /**
         * Only the final callback matters; ticks every 1000 ms do nothing.
         */
        override fun onTick(millisUntilFinished: Long) {

        }

        /**
         * Skips the view lookup if the activity was destroyed before the 5000 ms elapsed, in case
         * the cancel in onDestroy did not stop it in time.
         */
        override fun onFinish() {
            if (!this@ShapeCameraActivity.isDestroyed) {
                findViewById<FrameLayout>(R.id.mask).visibility = View.GONE
            }
        }
    }

    /**
     * Assigned only after the spec check in initUI, so onDestroy must test isInitialized when the
     * activity finished early.
     */
    private lateinit var timer: ShapeCountdownTimer

    /**
     * Looks the view up again on every access rather than caching it.
     */
    override val previewView: CameraView get() {
        return findViewById(R.id.cameraView)
    }

    override fun getView(): Int {
        return R.layout.activity_shape_camera
    }

    override fun initUI() {
        super.initUI()
        // The safe cast yields null both for a missing extra and for one of another type, and both
        // cases take the error path below.
        spec = intent.getSerializableExtra("spec") as? ShapeSpecBean
        if (spec == null) {
            ToastUtil.showToast("规格数据异常！")
            finish()
            return
        }
        // spec is known non-null here, but the safe call still formats its name as the string null
        // if name itself is null.
        findViewById<MarqueeTextView>(R.id.tv_spec_name).text = String.format("已选规格 : %s形象照", spec?.name)
        // Observers are registered before the model request, and only once the spec is known to be
        // valid.
        observeViewModel()
        viewModel.getShapeModels()
        // Starts the five-second auto-hide of the mask only for a valid spec.
        timer = ShapeCountdownTimer()
        timer.start()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initEvent() {
        // Returning true consumes the first touch, so it hides the mask without reaching the views
        // underneath.
        findViewById<FrameLayout>(R.id.mask).setOnTouchListener { v, _ ->
            v.visibility = View.GONE
            true
        }

        findViewById<ImageView>(R.id.shape_camera_question).setThrottledClickListener { viewModel.getLink() }
        findViewById<ImageView>(R.id.shape_camera_turn).setThrottledClickListener { switchCamera() }
        findViewById<ImageView>(R.id.shape_take_photo).setThrottledClickListener { checkTime() }
        findViewById<TextView>(R.id.shape_album).setThrottledClickListener {
            MobclickAgent.onEvent(this, "model_photo")
            album()
        }

        findViewById<ImageView>(R.id.iv_time_lapse).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // Each tap advances 0 → 3 → 7 → 0, swapping the icon and turning the label
                // accent-coloured for a non-zero delay.
                when (timeShooting) {
                    0 -> {
                        timeShooting = 3
                        findViewById<ImageView>(R.id.iv_time_lapse).setImageDrawable(timeLapseShooting3)
                        findViewById<TextView>(R.id.tv_time_lapse).setTextColor(ContextCompat.getColor(this@ShapeCameraActivity, R.color.colorAccent))
                    }
                    3 -> {
                        timeShooting = 7
                        findViewById<ImageView>(R.id.iv_time_lapse).setImageDrawable(timeLapseShooting7)
                        findViewById<TextView>(R.id.tv_time_lapse).setTextColor(ContextCompat.getColor(this@ShapeCameraActivity, R.color.colorAccent))
                    }
                    7 -> {
                        timeShooting = 0
                        findViewById<ImageView>(R.id.iv_time_lapse).setImageDrawable(timeLapseShooting)
                        findViewById<TextView>(R.id.tv_time_lapse).setTextColor(ContextCompat.getColor(this@ShapeCameraActivity, R.color.titleTextColor))
                    }
                }
            }
        })

        findViewById<ViewPager>(R.id.vp_shape_contour).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The bounds check keeps a page index from an old, longer list from reading past
                // the current contours list.
                if (viewModel.contours.value.isNullOrEmpty().not() && position < viewModel.contours.value!!.size) {
                    viewModel.modelUrl.value = viewModel.contours.value!![position].modelUrl
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        findViewById<ImageView>(R.id.iv_left_turn_page).setThrottledClickListener {
            // Moves only if a previous page exists; at item 0 the tap does nothing.
            if (viewModel.contours.value.isNullOrEmpty().not() && findViewById<ViewPager>(R.id.vp_shape_contour).currentItem > 0) {
                MobclickAgent.onEvent(this, "model_left")
                findViewById<ViewPager>(R.id.vp_shape_contour).currentItem = findViewById<ViewPager>(R.id.vp_shape_contour).currentItem - 1
            }
        }

        findViewById<ImageView>(R.id.iv_right_turn_page).setThrottledClickListener {
            // With 4 contours the last index is 3, so at item 3 the right tap is ignored.
            if (viewModel.contours.value.isNullOrEmpty().not() && findViewById<ViewPager>(R.id.vp_shape_contour).currentItem < viewModel.contours.value!!.size - 1) {
                MobclickAgent.onEvent(this, "model_right")
                findViewById<ViewPager>(R.id.vp_shape_contour).currentItem = findViewById<ViewPager>(R.id.vp_shape_contour).currentItem + 1
            }
        }

    }

    private fun observeViewModel() {
        // Any reported error ends the progress indicator, whether it came from an upload or a
        // model request.
        viewModel.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
        viewModel.link.observe(this) {
            it.handleResult {
                startActivity(Intent(this, WebActivity::class.java).putExtra("url", it.url))
            }
        }
        // Only the first group of the result feeds contours; the group adapter is created once and
        // shares the view model with this screen.
        viewModel.shapeModels.observe(this) { shape ->
            shape.handleResultWithMessage({
                if (shape.result.isNullOrEmpty().not()) {
                    val group = shape.result!![0]
                    viewModel.contours.value = group.value

                    if (findViewById<RecyclerView>(R.id.rv_shape_group).adapter == null) {
                        findViewById<RecyclerView>(R.id.rv_shape_group).adapter = ShapeGroupAdapter(this@ShapeCameraActivity, viewModel)
                    }
                }
            }, "获取形象照列表出错：")
        }
        // A null key is ignored; a non-null key starts image production for the current spec id.
        viewModel.upKey.observe(this) {
            if (it != null) {
                viewModel.getShapeImage(spec!!.spec_id)
            }
        }
        // On success the spec and the returned result travel to the editor as the spec and pic
        // extras; on failure the error is toasted.
        viewModel.shapeImage.observe(this) {
            dismissProgressBar()
            it.handleResultWithCallbacks({
                startActivity(Intent(this@ShapeCameraActivity, ShapeEditActivity::class.java).putExtra("spec", spec).putExtra("pic", it.result))
            }) {
                ToastUtil.showToast("制作失败！${it.error}")
            }
        }
        // Empty or null lists are ignored and leave the current pager as it is.
        viewModel.contours.observe(this) {
            if (it.isNullOrEmpty().not()) {
                // modelUrl is set directly because returning to page 0 when already there does not
                // fire onPageSelected.
                viewModel.modelUrl.value = it[0].modelUrl
                // First list creates the adapter; later lists refresh it and jump to page 0
                // without animation.
                if (findViewById<ViewPager>(R.id.vp_shape_contour).adapter == null) {
                    findViewById<ViewPager>(R.id.vp_shape_contour).adapter = ShapeContourPagerAdapter(this, viewModel)
                } else {
                    findViewById<ViewPager>(R.id.vp_shape_contour).adapter!!.notifyDataSetChanged()
                    findViewById<ViewPager>(R.id.vp_shape_contour).setCurrentItem(0, false)
                }
            }
        }

        // A blank or null URL leaves the previous overlay image in place.
        viewModel.modelUrl.observe(this) {
            if (it.isNullOrBlank().not()) {
                loadImage(it)
            }
        }
    }

    private fun loadImage(url: String) {
        try {
            // The target is not tied to the ImageView, so the bitmap is wrapped in a
            // RoundedCornerDrawable with an 8 dp radius and 15 before it is set.
            Glide.with(this).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    findViewById<ImageView>(R.id.iv_shape_model).setImageDrawable(RoundedCornerDrawable(resource, dpToPx(8f), 15))
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown while building the request are logged; load failures reported
            // later are not caught here.
            Logger.e(e.toString())
        }
    }

    /**
     * The progress indicator stays up until the shapeImage or error observer dismisses it.
     */
    override fun onPictureTaken(result: PictureResult) {
        showProgressBar()
        viewModel.upImage(result.imagePath())
    }

    private fun album() {
        // The callback receives the picked Uri; decoding runs in a coroutine because loadAlbumUri
        // suspends.
        openGallery {
            showProgressBar()
            launchCoroutine {
                loadAlbumUri(this@ShapeCameraActivity, it)
            }
        }
    }

    override fun onDestroy() {
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes a visible mask and only leaves the screen when the mask is already
        // hidden.
        if (findViewById<FrameLayout>(R.id.mask).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.mask).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    private fun checkTime() {
        if (isInTimeShooting) {
            return
        }
        // A non-zero delay shows a countdown on the count_timer button and shoots when it
        // finishes.
        if (timeShooting != 0) {
            isInTimeShooting = true
            // The countdown runs one second longer than the chosen delay: 3 gives 4000 ms and 7
            // gives 8000 ms.
            val countdown = TimeShooting((timeShooting + 1) * 1000L, findViewById<Button>(R.id.count_timer))
            findViewById<Button>(R.id.count_timer).visibility = View.VISIBLE
            countdown.setTimeFinishListener(object : TimeShooting.TimeFinishListener {
                override fun timeFinish() {
                    isInTimeShooting = false
                    findViewById<Button>(R.id.count_timer).visibility = View.GONE
                    takePhoto()
                }
            })
            countdown.start()
        } else {
            // The analytics event is sent only for an immediate shot, not for a delayed one.
            MobclickAgent.onEvent(this, "model_take")
            takePhoto()
        }
    }
}

/**
 * 读取相册图片并上传，上传得到 key 后由 upKey 的观察者开始制作
 */
suspend fun loadAlbumUri(activity: ShapeCameraActivity, uri: Uri) {
    // On a null bitmap the progress indicator is dismissed here; otherwise it stays up until the
    // upload flow ends through the observers.
    val bitmap = activity.loadBitmapFromUri(uri)
    if (bitmap == null) {
        activity.dismissProgressBar()
        ToastUtil.showToast("图片读取失败，请重试")
        return
    }
    ShapeViewModels.getCameraViewModel(activity).upImage(bitmap)
}
