/*
 * Shows the size details of one photo spec and starts a photo job from a picture picked from the
 * gallery. The spec comes straight from the intent or is fetched by specId through
 * SpecDetailsViewModel. Picking an image uploads it through CameraViewModel; the upload key
 * observer then starts the manufacture task; the result observer opens ProductionActivity. One
 * progress bar stays visible from the pick until the key, the result or an error arrives.
 */
package com.cymezo.pro.view.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import app.extensions.setThrottledClickListener
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.HttpFactory
import com.cymezo.pro.network.HttpRepository
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.network.model.bean.apiV2.getEmptyFairLevel
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.viewmodel.CameraViewModel
import com.cymezo.pro.viewmodel.SpecDetailsViewModel

/**
 * 规格详情：带 specInfo 直接显示，只带 specId 时向服务器查询；
 * 相册选图后上传、制作，再进入 ProductionActivity
 */
class SpecDetailsActivity : BaseActivity() {

    /**
     * Built through a factory so the view model receives its HttpRepository; cameraModel uses the
     * default factory.
     */
    private val model by lazy {
        ViewModelProvider(
            this,
            SpecDetailsViewModel.SpecDetailsVMFactory(HttpRepository.getInstance(HttpFactory()))
        ).get(SpecDetailsViewModel::class.java)
    }
    private val cameraModel: CameraViewModel by viewModels()

    /**
     * Stays null until showSpec runs; while it is null the album button does nothing and an
     * arriving upload key is ignored.
     */
    private var specInfo: SpecInfoBean? = null
    private var imageKey: String? = null
    private var isIntensiveBeauty = false

    override fun getView(): Int = R.layout.activity_spec_details

    override fun initUI() {
        // showSpec returns Unit, so the elvis branch runs only when the specInfo extra is absent;
        // a specId below 0 leaves the screen empty.
        isIntensiveBeauty = intent.getBooleanExtra("isIntensiveBeauty", false)
        (intent.getSerializableExtra("specInfo") as? SpecInfoBean)?.let { showSpec(it) }
            ?: intent.getIntExtra("specId", -1).takeIf { it >= 0 }?.let {
                showProgressBar()
                model.getSpecDetails(it)
            }
        // LiveData gives the latest value when observing starts, so registering after
        // getSpecDetails does not lose the reply.
        model.specDetails.observe(this) {
            dismissProgressBar()
            val spec = it.result
            if (it.code == 200 && spec != null) showSpec(spec) else ToastUtil.showToast(it.error ?: "规格加载失败")
        }
        model.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
        cameraModel.upKey.observe(this) { key ->
            val spec = specInfo
            // A null key means the upload gave no key; it only hides the progress bar and does not
            // start a manufacture task.
            if (key == null || spec == null) {
                dismissProgressBar()
                return@observe
            }
            imageKey = key
            // A custom spec sends its custom spec info instead of a spec_id. Intensive-beauty jobs
            // send a null fair_level; all other jobs send getEmptyFairLevel().
            cameraModel.createManufactureTask(
                spec_id = if (spec.isCustom) null else spec.photo_params.spec_id,
                key = key,
                fair_level = if (isIntensiveBeauty) null else getEmptyFairLevel(),
                customSpecInfo = if (spec.isCustom) spec.photo_params.toCustomSpecInfo() else null
            )
        }
        cameraModel.result.observe(this) {
            dismissProgressBar()
            // A result that reports success but is empty is also treated as a failure, so
            // ProductionActivity always receives at least one result.
            if (!it.success || it.result.isEmpty()) {
                ToastUtil.showToast(it.error ?: "制作失败，请稍后重试")
                return@observe
            }
            startActivity(Intent(this, ProductionActivity::class.java).apply {
                putExtra("specInfo", specInfo)
                putExtra("imageKey", imageKey)
                putExtra("manufacture", it)
                putExtra("isIntensiveBeauty", isIntensiveBeauty)
            })
        }
        cameraModel.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
    }

    override fun initEvent() {
        findViewById<View>(R.id.btnAlbum).setThrottledClickListener {
            if (specInfo == null) return@setThrottledClickListener
            // The progress bar is shown only after an image is picked; it is hidden by one of the
            // upload, result or error observers.
            openGallery { uri ->
                showProgressBar()
                cameraModel.upImage(uri)
            }
        }
    }

    private fun showSpec(spec: SpecInfoBean) {
        specInfo = spec
        val params = spec.photo_params
        findViewById<TextView>(R.id.tvSpecName).text = params.spec_name
        findViewById<TextView>(R.id.tvSpecPx).text =
            if (params.px_size.size >= 2) "${params.px_size[0]}×${params.px_size[1]}px" else ""
        findViewById<TextView>(R.id.tvSpecMm).text =
            if (params.mm_size.size >= 2) "${params.mm_size[0]}×${params.mm_size[1]}mm" else ""
        findViewById<TextView>(R.id.tvSpecFormat).text = params.format
        findViewById<TextView>(R.id.tvSpecDescription).text = params.size_description ?: ""
    }
}
