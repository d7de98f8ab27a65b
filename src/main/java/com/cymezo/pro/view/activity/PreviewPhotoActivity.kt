/*
 * Shows the manufactured photo on the chosen background colour, with the custom text drawn on it,
 * and leads to payment. initUI reads every input from the intent into the view model and local
 * fields, and finishes at once if a required one is missing. The save button either pays for that
 * photo directly or opens the comparison dialog. The first time the dialog opens it loads the
 * intensive-beauty photo, starts building a normal photo and, when there are several templates,
 * requests all beauty results. The previewDialogPrepared flag and the selected backNumber decide
 * what pay() charges for and which result it sends to PayActivity.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.extensions.launchCoroutine
import app.extensions.loadBitmapFromUrl
import app.extensions.setThrottledClickListener
import app.shape.util.drawOnSpecColor
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.FairLevel
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.network.model.bean.apiV2.getEmptyFairLevel
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.util.CustomTextUtil
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.adapter.PreviewBackgroundAdapter
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.dialog.preview.IntensiveBeautyPreviewDialog
import com.cymezo.pro.view.dialog.preview.PhotoType
import com.cymezo.pro.viewmodel.ProductionViewModel
import com.lxj.xpopup.XPopup

/**
 * 预览：换底色、回去换装；保存电子照时取流水号进入支付。
 * 精修照先在 IntensiveBeautyPreviewDialog 里与普通照对比、选择。
 */
class PreviewPhotoActivity : BaseActivity() {

    /**
     * Holds the inputs taken from the intent (spec, keys, backNumber, clothesId, custom text,
     * templates), which all later rendering, pricing and payment read.
     */
    val model: ProductionViewModel by viewModels()

    /**
     * Assigned in initUI before showPhoto runs; initUI finishes the activity before this point
     * when the intent lacks it.
     */
    private lateinit var manufacture: ManufactureBean
    /**
     * The normal photo built by makeCommPhoto, set only when that build succeeds; while it is
     * null, choosing the normal photo in pay() shows a wait toast instead.
     */
    private var commManufacture: ManufactureBean? = null
    /**
     * Beauty levels for the normal photo; makeAnotherKindPhoto sets it to null, so its fallback
     * build runs at most once.
     */
    private var fairLevel: FairLevel? = null
    private var templateCount = 1
    /**
     * Once true it stays true, so every later save goes through the dialog and pay() may choose
     * commManufacture.
     */
    private var previewDialogPrepared = false

    /**
     * Created on first access, which always comes after initUI, so it receives the templateCount
     * already read from the intent.
     */
    private val previewDialog by lazy {
        IntensiveBeautyPreviewDialog(this).also { it.templateCount = templateCount }
    }

    override fun getView(): Int = R.layout.activity_preview_photo

    override fun initUI() {
        val specInfo = intent.getSerializableExtra("specInfo") as? SpecInfoBean
        val manufacture = intent.getSerializableExtra("manufacture") as? ManufactureBean
        val originalKey = intent.getStringExtra("originalKey")
        // The check for an empty result is needed because showPhoto and showPreviewDialog read
        // result.first().
        if (specInfo == null || manufacture == null || originalKey == null || manufacture.result.isEmpty()) {
            ToastUtil.showToast("数据异常，请重试！")
            finish()
            return
        }
        this.manufacture = manufacture
        model.specInfo = specInfo
        model.originalKey = originalKey
        // Index into photo_params.background_color; an index outside that list shows the photo
        // without a background colour.
        model.backNumber = intent.getIntExtra("backNumber", 0)
        // "-1" means no change of clothes; elePrice, makeCommPhoto and pay all test for this
        // value.
        model.clothesId = intent.getStringExtra("clothe") ?: "-1"
        model.customText = intent.getStringExtra("customText")
        model.isIntensiveBeauty = intent.getBooleanExtra("isIntensiveBeauty", false)
        model.deepBeautyTemplate = intent.getStringExtra("deep_beauty_template")
        fairLevel = intent.getSerializableExtra("fairLevel") as? FairLevel
        templateCount = intent.getIntExtra("templateCount", 1).coerceAtLeast(1)

        val params = specInfo.photo_params
        // With fewer than two px_size entries only the spec name is shown, because the size string
        // needs both values.
        findViewById<TextView>(R.id.tvPreviewSpec).text =
            if (params.px_size.size >= 2) "${params.spec_name}  ${params.px_size[0]}×${params.px_size[1]}px" else params.spec_name
        // Prices are in fen, so 990 is shown as "¥9.9".
        findViewById<TextView>(R.id.tvPreviewPrice).text =
            "¥" + (elePrice(model.isIntensiveBeauty, false, templateCount) / 100.0).toString()

        val backgroundAdapter = PreviewBackgroundAdapter()
        backgroundAdapter.setOnItemClickListener { position, _, _ ->
            model.backNumber = position
            showPhoto()
        }
        backgroundAdapter.setData(params.background_color)
        findViewById<RecyclerView>(R.id.rvPreviewBackground).adapter = backgroundAdapter

        model.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
        showPhoto()
    }

    override fun initEvent() {
        findViewById<View>(R.id.tvPreviewClothes).setThrottledClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("backClotheTab", true))
            finish()
        }
        findViewById<View>(R.id.tvPreviewSave).setThrottledClickListener {
            // An intensive-beauty photo, or any save after the dialog has been prepared, goes
            // through the comparison dialog; otherwise the manufactured photo is paid for directly
            // with no beauty options.
            if (model.isIntensiveBeauty || previewDialogPrepared) showPreviewDialog() else pay(false, false)
        }
    }

    /**
     * Loads the first result image, fills the selected background colour when backNumber is in
     * range, then draws the custom text using the spec's pixel sizes; non-numeric sizes become
     * null. If the bitmap fails to load, the current image stays.
     */
    private fun showPhoto() = launchCoroutine {
        val bitmap = loadBitmapFromUrl(manufacture.result.first().image_url) ?: return@launchCoroutine
        val colors = model.specInfo.photo_params.background_color
        val composed = if (model.backNumber < colors.size) bitmap.drawOnSpecColor(colors[model.backNumber]) else bitmap
        findViewById<ImageView>(R.id.ivPreviewPhoto).setImageBitmap(
            CustomTextUtil.drawCustomTextOnBitmap(
                composed,
                model.customText,
                model.specInfo.photo_params.custom_text_box_height,
                model.specInfo.photo_params.px_size.map { it.toIntOrNull() })
        )
    }

    /**
     * Only the first call does the preparation steps; later calls just show the same dialog again,
     * which keeps whatever results it has already received.
     */
    private fun showPreviewDialog() {
        if (!previewDialogPrepared) {
            previewDialogPrepared = true
            loadPhoto(PhotoType.INTENSIVE_BEAUTY, manufacture.result.first().image_url)
            // A missing fairLevel falls back to getEmptyFairLevel(), so a normal photo is always
            // requested.
            makeCommPhoto(fairLevel ?: getEmptyFairLevel())
            if (templateCount > 1) model.getAllBeauty()
        }
        XPopup.Builder(this).asCustom(previewDialog).show()
    }

    /**
     * 普通照：同样的规格、换装与美颜，不用精修模板
     */
    private fun makeCommPhoto(fairLevel: FairLevel) = launchCoroutine {
        // A custom spec sends no spec_id and passes its custom spec info instead; a standard spec
        // does the reverse.
        val spec = model.specInfo
        val result = model.syncManufactureTask(
            if (spec.isCustom) null else spec.photo_params.spec_id,
            model.originalKey,
            model.clothesId.takeIf { it != "-1" },
            false,
            fairLevel,
            if (spec.isCustom) spec.photo_params.toCustomSpecInfo() else null,
            null
        )
        if (result?.success == true) commManufacture = result
        // Every outcome, including null or a failure, is posted so the dialog can react; only a
        // successful result is kept for payment.
        previewDialog.commPhotoResult.value = result
    }

    /**
     * 加载照片、铺上当前底色，交给预览弹窗
     */
    fun loadPhoto(type: PhotoType, url: String) = launchCoroutine {
        // Uses the same background compositing as showPhoto but without the custom text, and posts
        // the bitmap paired with its PhotoType.
        val bitmap = loadBitmapFromUrl(url) ?: return@launchCoroutine
        val colors = model.specInfo.photo_params.background_color
        previewDialog.imageBitmap.value =
            type to if (model.backNumber < colors.size) bitmap.drawOnSpecColor(colors[model.backNumber]) else bitmap
    }

    /**
     * 普通照制作失败时，改做一张不带美颜的普通照
     */
    fun makeAnotherKindPhoto() {
        // Runs only while a non-empty fairLevel remains; clearing it first means a second failure
        // does not trigger another rebuild.
        if (fairLevel != null && fairLevel != getEmptyFairLevel()) {
            fairLevel = null
            makeCommPhoto(getEmptyFairLevel())
        }
    }

    /**
     * 电子照价格（分）
     */
    fun elePrice(intensiveBeauty: Boolean, allBeauty: Boolean, templateCount: Int): Int {
        // The base price and both beauty prices each come in a variant for changed clothes.
        val changeClothe = model.clothesId != "-1"
        // Example: allBeauty with templateCount 3 and changed clothes gives
        // intensiveBeautyAllClothePrice × 3. allBeauty with templateCount 1 skips the first branch
        // and falls through to the single intensive price or the plain price.
        return when {
            allBeauty && templateCount > 1 ->
                (if (changeClothe) AppSettings.intensiveBeautyAllClothePrice else AppSettings.intensiveBeautyAllPrice) * templateCount
            intensiveBeauty ->
                if (changeClothe) AppSettings.changeClotheIntensiveBeautyPrice else AppSettings.intensiveBeautyPrice
            else -> if (changeClothe) AppSettings.changeClothePrice else AppSettings.elePrice
        }
    }

    /**
     * 取流水号后进入支付，订单由 PayActivity 生成
     */
    fun pay(intensiveBeauty: Boolean, allBeauty: Boolean) = launchCoroutine {
        // Example: if the dialog was never prepared, manufacture is used; if it was prepared and
        // the user chose the normal photo, commManufacture is used.
        val chosen = if (intensiveBeauty || !previewDialogPrepared) manufacture else commManufacture
        if (chosen == null) {
            ToastUtil.showToast("普通照还在制作，请稍候")
            return@launchCoroutine
        }
        showProgressBar()
        // The progress bar covers only the serial-number request; a null serial number ends the
        // flow with nothing more started.
        val serialNumber = model.serialNumber(chosen)
        dismissProgressBar()
        serialNumber ?: return@launchCoroutine
        // For all beauty, the templates come from the all-beauty results with "-1" entries
        // removed; otherwise there is one template, sent only for intensive beauty. A missing
        // result becomes an empty list through orEmpty().
        val templates = if (allBeauty) {
            model.allBeautyResult.value?.result?.map { it.deep_beauty_template }?.filter { it != "-1" }
        } else {
            listOfNotNull(model.deepBeautyTemplate.takeIf { intensiveBeauty })
        }
        startActivityForResult(Intent(this@PreviewPhotoActivity, PayActivity::class.java).apply {
            putExtra("fromWhere", TAG)
            putExtra("serial_number", serialNumber)
            // The fee is recomputed here with the same inputs, so it matches what the caller
            // chose.
            putExtra("fee", elePrice(intensiveBeauty, allBeauty, templateCount))
            putExtra("back_number", model.backNumber)
            putExtra("change_clothes", model.clothesId != "-1")
            putExtra("intensive_beauty", intensiveBeauty)
            putExtra("intensive_beauty_all", if (allBeauty) 1 else 0)
            putStringArrayListExtra("deep_beauty_template_list", ArrayList(templates.orEmpty()))
        }, REQUEST_PAY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 支付成功后 PayActivity 已打开订单详情
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) finish()
    }

    companion object {
        /**
         * Sent as fromWhere so PayActivity can tell where it was opened from.
         */
        const val TAG = "PreviewPhotoActivity"
        private const val REQUEST_PAY = 1001
    }
}
