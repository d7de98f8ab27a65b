/*
 * Edits an ID photo before preview. The spec, image key and server result arrive as intent extras,
 * and the incoming result image is shown first. Four fragments in a ViewPager2 share
 * ProductionViewModel with this activity. Their choices arrive here as LiveData changes and start
 * server manufacture requests, and each successful result's image is downloaded again and, when
 * offline beauty applies, beautified on the device. loadData must run before anything that reads
 * the lateinit fields. The save button sends the current state to PreviewPhotoActivity with
 * request code 965.
 */
package com.cymezo.pro.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.extensions.launchCoroutine
import app.extensions.loadBitmapFromUrl
import app.extensions.setThrottledClickListener
import com.lxj.xpopup.XPopup
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.network.model.bean.apiV2.ClothesData
import com.cymezo.pro.network.model.bean.apiV2.DeepBeautyTemplate
import com.cymezo.pro.network.model.bean.apiV2.FairLevel
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureRollbackData
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.network.model.bean.apiV2.getEmptyFairLevel
import com.cymezo.pro.util.NoMultiClickListener
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.base.BaseFragment
import com.cymezo.pro.view.customView.ProductImageView
import com.cymezo.pro.view.dialog.CustomTextDialog
import com.cymezo.pro.view.dialog.MessageDialog
import com.cymezo.pro.view.dialog.open
import com.cymezo.pro.view.fragment.IntensiveBeautyFragment
import com.cymezo.pro.view.fragment.ProductionBackgroundColorFragment
import com.cymezo.pro.view.fragment.ProductionBeautyFragment
import com.cymezo.pro.view.fragment.ProductionClothesFragment
import com.cymezo.pro.viewmodel.ProductionViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_production.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

class ProductionActivity : BaseActivity() {

    //获取viewModel
    private val model: ProductionViewModel by viewModels()
    //编辑照片默认底板的index
    private var selectedBackNumber = 0
    //已计算好级别的美颜
    private var fairLevel: FairLevel? = FairLevel()
    private lateinit var specInfo: SpecInfoBean
    private lateinit var manufacture: ManufactureBean
    /**
     * Decoded once, on first access, from whichever manufacture is set at that moment; later
     * assignments of manufacture do not change it.
     */
    private val beautyIntermediateResult by lazy {
        Base64.decode(manufacture.beauty_intermediate_result, Base64.DEFAULT)
    }

    /**
     * Last clothes and template the server accepted; they are re-sent with other edits and used as
     * the rollback target when a request fails.
     */
    private var completeClothe: ClothesData.ValueData? = null
    private var completeBeautyTemplate: DeepBeautyTemplate.Template? = null

    /**
     * Image key from the intent, sent as the default key of every manufacture request and passed
     * on to the preview.
     */
    private lateinit var originalKey: String
    private var originalImage: Bitmap? = null
    /**
     * 定制文字编辑对话框
     */
    private val customTextDialog by lazy {
        CustomTextDialog(this)
    }
    /**
     * 从上一个页面传来的数据能不能深度美颜
     */
    private var isIntensiveBeauty: Boolean = false

    //tab
    private val tabs by lazy {
        // Index 0 to 3 matches the fragment order in initUI and the status passed to tabControl.
        arrayOf(findViewById<ImageView>(R.id.iv_bottom_menu_background) to findViewById<TextView>(R.id.tv_back_color),
                findViewById<ImageView>(R.id.iv_bottom_menu_beauty) to findViewById<TextView>(R.id.tv_beauty),
                findViewById<ImageView>(R.id.iv_bottom_menu_intensive_beauty) to findViewById<TextView>(R.id.tv_deep_beauty),
                findViewById<ImageView>(R.id.iv_bottom_menu_clothe) to findViewById<TextView>(R.id.tv_clothes))
    }

    /**
     * With no clothes chosen the preview gets "-1" as the clothe, and templateCount is 0 until
     * templates have loaded.
     */
    private fun goPreviewPage() {
        dismissProgressBar()
        Intent(this@ProductionActivity, PreviewPhotoActivity::class.java).apply {
            putExtra("originalKey", originalKey)
            putExtra("specInfo", specInfo)
            putExtra("manufacture", manufacture)
            putExtra("backNumber", selectedBackNumber)
            putExtra("fairLevel", fairLevel)
            putExtra("clothe", completeClothe?.clothes_key ?: "-1")
            putExtra("customText", iv_photo.customText)
            putExtra("isIntensiveBeauty", isIntensiveBeauty)
            putExtra("deep_beauty_template", completeBeautyTemplate?.template)
            putExtra("templateCount", model.beautyTemplate.value?.size ?: 0)
        }.run {
            startActivityForResult(this, 965)
        }
    }
    /**
     * All three extras must be present; otherwise the lateinit fields stay unset and the page
     * finishes, which is why initUI checks isFinishing right after.
     */
    private fun loadData() {
        val specInfo = intent.getSerializableExtra("specInfo") as? SpecInfoBean
        isIntensiveBeauty = intent.getBooleanExtra("isIntensiveBeauty", false)
        val originalKey = intent.getStringExtra("imageKey")
        val manufacture = intent.getSerializableExtra("manufacture") as? ManufactureBean

        if (specInfo != null && originalKey != null && manufacture != null) {
            this.specInfo = specInfo
            this.manufacture = manufacture
            this.originalKey = originalKey
            model.specInfo = specInfo
            // Seeding the colors and index 0 lets the currentBackgroundIndex observer paint the
            // first background once initUI registers it.
            model.backgroundColors.value = specInfo.photo_params.background_color
            model.currentBackgroundIndex.value = 0
            return
        }
        ToastUtil.showToast("数据异常，请重试！")
        finish()
    }
    /**
     * 加载照片
     * 并判断是否是需要本地美颜
     */
    private fun loadImg(url: String) {
        // Runs on the IO dispatcher and always ends by calling localBeauty, so each new server
        // image gets offline beauty applied if it is due.
        showProgressBar()
        launchCoroutine(Dispatchers.IO) {
            var bitmap = this@ProductionActivity.loadBitmapFromUrl(url)
            // Polls once a second until a bitmap comes back, keeping the progress bar up
            // meanwhile.
            while (bitmap == null) {
                delay(1000)
                bitmap = this@ProductionActivity.loadBitmapFromUrl(url)
            }

            delayDismissProgressBar()
            originalImage = bitmap
            iv_photo.setBitmap(bitmap)
            localBeauty()
        }
    }

    private fun localBeauty() {
        // Deep beauty and online beauty are handled by the server, so here the view is only
        // redrawn.
        if (isIntensiveBeauty || AppSettings.onLineBeauty || originalImage == null || fairLevel == null) {
            iv_photo.postInvalidate()
            return
        }
        try {
            // Any exception from beauty leaves the image as set by loadImg.
            iv_photo.beauty(fairLevel!!, beautyIntermediateResult, originalImage!!)
            iv_photo.postInvalidate()
        } catch (exc: Exception) {
        }
    }

    /**
     * Default arguments are evaluated at each call. With deep beauty or a null level no beauty is
     * sent. Online beauty sends the saved level. Offline sends an empty level because the level is
     * applied on the device after download: for example, offline with a level set, the request
     * carries getEmptyFairLevel() and localBeauty then applies the level to the returned bitmap.
     */
    private fun manufacture(
            spec_id: Int? = specInfo.photo_params.spec_id,
            key: String = originalKey,
            rollback: Boolean = false,
            fairLevel: FairLevel? = if (isIntensiveBeauty || this.fairLevel == null) {
                                        //根据是否是深度美颜，决定是否组装美颜参数
                                        null
                                    } else {
                                        if (AppSettings.onLineBeauty) {
                                            //如果是线上美颜就用上次保存的美颜参数
                                            //否则就用空参数
                                            this.fairLevel
                                        } else getEmptyFairLevel()
                                    },
            deep_beauty_template: DeepBeautyTemplate.Template? = null,
            clothes: ClothesData.ValueData? = null
    ) {
        launchCoroutine {
            showProgressBar()
            // A custom spec is sent as full custom parameters with no spec id; a standard spec is
            // sent by id only.
            val spec = if (specInfo.isCustom) null else spec_id
            val customSpec = if (specInfo.isCustom) specInfo.photo_params.toCustomSpecInfo() else null
            val result = model.syncManufactureTask(
                spec,
                key,
                clothes?.clothes_key,
                false,
                fairLevel,
                customSpec,
                deep_beauty_template?.template
            )
            dismissProgressBar()
            if (result?.success == true) {
                // Only a normal request records its choices as accepted; a rollback request just
                // re-sends the previous ones.
                if (!rollback) {
                    Log.d(TAG, "保存回滚数据: rollback=$rollback")
                    deep_beauty_template?.let {
                        completeBeautyTemplate = it
                    }
                    completeClothe = clothes
                }
                Log.d(TAG, "manufacture成功: rollback=$rollback")
                // The new result becomes the state passed to the preview, and its first image
                // replaces the photo.
                manufacture = result
                if (result.result.isNotEmpty()) {
                    loadImg(result.result.first().image_url)
                }
            } else {
                Log.d(TAG, "manufacture失败: rollback=$rollback")
                // On failure the rollback data is published so the fragments can revert their
                // selection, and the last accepted clothes and template are requested again.
                // Passing rollback = true means a failed rollback does not start another one.
                if (!rollback) {
                    val rollbackData = ManufactureRollbackData()
                    rollbackData.apply {
                        this.clothe = completeClothe
                        this.deepBeautyTemplate = completeBeautyTemplate
                    }
                    model.manufactureRollback.value = rollbackData
                    manufacture(rollback = true, deep_beauty_template = completeBeautyTemplate, clothes = completeClothe)
                    ToastUtil.showToast(result?.error ?: "网络超时")
                }
            }
        }
    }

    /**
     *
     * menu 控制
     */
    private fun tabControl(status: Int) {
        // Selecting the current tab does nothing.
        if (vpTabContainer.currentItem == status) return
        tabs.forEachIndexed { index, (iv, tv) ->
            if (status == index) {
                iv.visibility = View.VISIBLE
                tv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            } else  {
                iv.visibility = View.GONE
                tv.setTextColor(ContextCompat.getColor(this, com.cymezo.ProfessionalIDPhoto.R.color.titleTextColor))
            }
        }
        // The instant switch is the only way to change pages, since swiping is turned off in
        // initUI.
        vpTabContainer.setCurrentItem(status, false)
    }

    override fun initEvent() {
        tv_back_color.setThrottledClickListener { tabControl(0) }
        tv_beauty.setThrottledClickListener { tabControl(1) }
        tv_deep_beauty.setThrottledClickListener { tabControl(2) }
        tv_clothes.setThrottledClickListener { tabControl(3) }
        // The save button opens the preview.
        tvRetake.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                MobclickAgent.onEvent(this@ProductionActivity,"edit_save")
                goPreviewPage()

            }
        })


        // Cancelling the dialog removes any custom text from the photo.
        customTextDialog.setOnCancelListener {
            iv_photo.setCustomText(null)
            iv_photo.invalidate()
        }
        customTextDialog.setOnConfirmListener {
            // The box height comes from the spec, so the text area matches the chosen photo size.
            iv_photo.setCustomText(it, specInfo.photo_params.custom_text_box_height)
            iv_photo.invalidate()
        }

        ivCustomText.setThrottledClickListener {
            MobclickAgent.onEvent(this,"edit_add")
            XPopup.Builder(this)
                    .asCustom(customTextDialog)
                    .show()
        }
    }
    override fun initUI() {
        loadData()
        // loadData closes the page when an extra is missing.
        if (isFinishing) return

        // Sizes the photo view from the spec's pixel and millimetre dimensions before any image is
        // shown.
        iv_photo.setSize(specInfo.photo_params.px_size, specInfo.photo_params.mm_size)

        // Fragment order must match tabs: background, beauty, deep beauty, clothes.
        arrayOf<BaseFragment>(ProductionBackgroundColorFragment(),
                ProductionBeautyFragment(),
                IntensiveBeautyFragment(),
                ProductionClothesFragment()
        ).let {
            vpTabContainer.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = it.size

                // Hands back the instances built above instead of creating new ones.
                override fun createFragment(position: Int): Fragment = it[position]
            }
            vpTabContainer.isUserInputEnabled = false
        }
        ivCustomText.visibility = if (specInfo.photo_params.can_custom_text) View.VISIBLE
                                    else View.GONE

        model.apply {
            error.observe(this@ProductionActivity) {
                dismissProgressBar()
                ToastUtil.showToast(it)
            }
            // A clothes change keeps the last accepted template, and a template change keeps the
            // last accepted clothes, so each request carries both choices.
            currentClothes.observe(this@ProductionActivity){
                manufacture(
                    deep_beauty_template = completeBeautyTemplate,
                    clothes = it

                )
            }

            currentBeautyTemplate.observe(this@ProductionActivity){
                manufacture( deep_beauty_template = it,
                    clothes = completeClothe)
            }
            // The first template of a freshly loaded list becomes the accepted default without
            // sending a request.
            beautyTemplate.observe(this@ProductionActivity){
                completeBeautyTemplate = it.firstOrNull()
            }

            currentBackgroundIndex.observe(this@ProductionActivity) {
                selectedBackNumber = it
                // An index outside the spec's color list is stored but not painted.
                if (selectedBackNumber < specInfo.photo_params.background_color.size) {
                    iv_photo.setBackgroundColor(specInfo.photo_params.background_color[selectedBackNumber])
                    iv_photo.invalidate()
                }
            }

            fairLevel.observe(this@ProductionActivity) {

                this@ProductionActivity.fairLevel = it

                Log.d(TAG, "initUI 美颜: $it")

                // Offline beauty with a level only needs a redraw on the device; online beauty or
                // a null level needs a new server request.
                if (it != null && !AppSettings.onLineBeauty) {
                    localBeauty()
                } else {
                    manufacture( deep_beauty_template = completeBeautyTemplate, clothes = completeClothe)
                }
            }

            getClothes()
        }

        // Shows the image from the incoming result before any edit is made.
        loadImg(manufacture.result.first().image_url)
        // Deep beauty swaps the beauty tab for the deep beauty tab, loads its templates for this
        // image and opens that tab.
        if (isIntensiveBeauty ) {
            tv_beauty.visibility = View.GONE
            tv_deep_beauty.visibility = View.VISIBLE
            model.getBeautyTemplate(originalKey)
            tabControl(2)

        }
    }


    override fun getView(): Int {
        return R.layout.activity_production
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == 965) {
            // The preview can ask to come back to the clothes tab through the backClotheTab extra.
            if (data?.getBooleanExtra("backClotheTab", false) == true) {
                tabControl(3)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back asks for confirmation in a MessageDialog with status 1, and confirming finishes the
        // page.
        MessageDialog(this).apply {
            status = 1
            setOnClickListener(onConfirm = this@ProductionActivity::finish)
            open()
        }
    }

    companion object {
        private const val TAG = "ProductionActivity"
    }

}
