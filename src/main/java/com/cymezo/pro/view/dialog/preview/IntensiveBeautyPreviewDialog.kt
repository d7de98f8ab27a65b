/*
 * Shows a preview dialog with two versions of an ID photo, an intensive-beauty retouch and a
 * common photo, lets the user pick one, and offers an all-retouched-photos bundle at a discount.
 * initData registers observers: imageBitmap delivers (PhotoType, Bitmap) pairs that get custom
 * text drawn on them and go into the matching ImageView and a zoom popup, commPhotoResult loads or
 * falls back for the common photo, and model.allBeautyResult fills the bundle list and recomputes
 * templateCount and price. initEvent's click handlers switch between the none, common and
 * intensive selection states. Each handler updates the shared photoType, allBeauty and
 * model.isIntensiveBeauty fields and then calls changePayElePrice, so the payable amount follows
 * the selection.
 */
package com.cymezo.pro.view.dialog.preview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Paint
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.legacy.widget.Space
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.extensions.setThrottledClickListener
import app.shape.util.dpToPx
import app.shape.util.setPriceText
import com.lxj.xpopup.XPopup
import com.airbnb.lottie.LottieAnimationView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.AllBeautyResult
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.util.CustomTextUtil
import com.cymezo.pro.util.stripTrailingZerosHundredths
import com.cymezo.pro.view.activity.PreviewPhotoActivity
import com.cymezo.pro.view.adapter.AllBeautyPhotoAdapter
import com.cymezo.pro.view.dialog.PhotoViewDialog
import jp.wasabeef.blurry.Blurry

/**
 * The activity passed in is used later to load the common photo by URL and to request the other
 * photo kind when the common result fails.
 */
@SuppressLint("ViewConstructor")
class IntensiveBeautyPreviewDialog(activity: PreviewPhotoActivity) :
    BasePreviewDialog(activity) {
    companion object {
        private const val TAG = "IntensiveBeautyPreviewD"
    }

    /**
     * Fed from outside this class; the observer in initData loads the first result's image_url as
     * the common photo on success, otherwise restores the mask and calls
     * activity.makeAnotherKindPhoto.
     */
    var commPhotoResult = MutableLiveData<ManufactureBean>()

    override fun getImplLayoutId(): Int = R.layout.dialog_intensive_beauty_preview

    /**
     * Keeps the bundle checkbox and its background in step with allBeauty; call it after every
     * change to allBeauty, since the handlers below set the flag without touching the views
     * directly.
     */
    private fun changeAllBeautyState() {
        if (allBeauty) {
            findViewById<CheckBox>(R.id.cb_all_intensive_beauty).isChecked = true
            findViewById<View>(R.id.v_all_intensive_beauty)
                .setBackgroundResource(R.drawable.all_intensive_beauty_selected_bg)
        } else {
            findViewById<CheckBox>(R.id.cb_all_intensive_beauty).isChecked = false
            findViewById<View>(R.id.v_all_intensive_beauty)
                .setBackgroundResource(R.drawable.all_intensive_beauty_bg)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setAllBeautyPrice() {
        // With one template the single retouch price is used; otherwise the per-template bundle
        // price is multiplied by templateCount. Either way, the change-clothes variant applies
        // whenever model.clothesId is not "-1".
        val allBeautyPrice =
            if (templateCount == 1) {
                if (model.clothesId != "-1") {
                    AppSettings.changeClotheIntensiveBeautyPrice
                } else {
                    AppSettings.intensiveBeautyPrice
                }
            } else {
                (if (model.clothesId != "-1") {
                    AppSettings.intensiveBeautyAllClothePrice
                } else {
                    AppSettings.intensiveBeautyAllPrice
                }) * templateCount
            }

        // Undiscounted price shown struck through next to the discounted one
        val allBeautyPriceOld = (if (model.clothesId != "-1") {
            AppSettings.intensiveBeautyAllClothePrice
        } else {
            AppSettings.intensiveBeautyAllPrice
        }) * templateCount /
                AppSettings.intensiveBeautyAllDiscount * 100

        findViewById<TextView>(R.id.tv_all_intensive_beauty_original_price).text =
            "¥${allBeautyPriceOld.stripTrailingZerosHundredths()}"
        findViewById<TextView>(R.id.tv_all_intensive_beauty_price)
            .setPriceText(allBeautyPrice.stripTrailingZerosHundredths(), 14, 18)
    }

    override fun initData() {
        super.initData()
        // Adds the strike-through flag to whatever paint flags the view already has, so the
        // original price renders crossed out.
        findViewById<TextView>(R.id.tv_all_intensive_beauty_original_price).paintFlags =
            findViewById<TextView>(R.id.tv_all_intensive_beauty_original_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // intensiveBeautyAllDiscount is a percentage shown in the tenths form used in the label;
        // for example, 80 / 10f gives 8.0.
        findViewById<TextView>(R.id.tv_all_intensive_beauty_discount).text =
            "限时${AppSettings.intensiveBeautyAllDiscount / 10f}折"
        findViewById<TextView>(R.id.tv_all_intensive_beauty_tip).text =
            "${AppSettings.intensiveBeautyAllDiscount / 10f}折带走全部精修电子照"
        setAllBeautyPrice()
        // Starts as templateCount null placeholders so the list shows empty slots before
        // allBeautyResult arrives. The allBeautyResult observer clears and refills this same list,
        // then notifies the adapter.
        val allBeautyPhoto = mutableListOf<AllBeautyResult.Result?>()
        repeat(templateCount) {
            allBeautyPhoto.add(null)
        }
        // The background color is picked from the spec's color list using model.backNumber as the
        // index.
        val allBeautyPhotoAdapter=AllBeautyPhotoAdapter(allBeautyPhoto, model.specInfo.photo_params.background_color[model.backNumber])
        findViewById<RecyclerView>(R.id.rv_all_intensive_beauty).adapter =allBeautyPhotoAdapter
        // Each emission pairs a PhotoType with a bitmap. Custom text is drawn onto the bitmap
        // using the spec's text box height and pixel size; px_size entries that are not numeric
        // become null through toIntOrNull.
        imageBitmap.observe(this) {
            val bitmap = it.second
            val customText = model.customText
            val imageWithTextBitmap = CustomTextUtil.drawCustomTextOnBitmap(
                bitmap,
                customText,
                model.specInfo.photo_params.custom_text_box_height,
                model.specInfo.photo_params.px_size.map { size -> size.toIntOrNull() })
            when (it.first) {
                PhotoType.INTENSIVE_BEAUTY -> {
                    findViewById<ImageView>(R.id.iv_intensive_beauty_photo).setImageBitmap(imageWithTextBitmap)
                    // Until the common photo arrives, its slot borrows the retouched bitmap so the
                    // blurred mask below has something to cover.
                    if (findViewById<ImageView>(R.id.iv_comm_photo).drawable == null) {
                        findViewById<ImageView>(R.id.iv_comm_photo).setImageBitmap(imageWithTextBitmap)

                    }
                    val photoViewDialog = PhotoViewDialog(context).apply {
                        this.bitmap = imageWithTextBitmap
                    }
                    intensiveBeautyPhotoDialog = XPopup.Builder(context).asCustom(photoViewDialog)
                    // Posted with zero delay so the snapshot is taken after the retouched image
                    // has been laid out. The layout's drawing cache is halved in size and blurred
                    // into the common photo's mask, and then the cache and the scaled copy are
                    // released.
                    findViewById<ConstraintLayout>(R.id.layout_intensive_beauty).postDelayed({
                        findViewById<ConstraintLayout>(R.id.layout_intensive_beauty).buildDrawingCache()
                        val drawingCache = findViewById<ConstraintLayout>(R.id.layout_intensive_beauty).drawingCache
                        val small = Bitmap.createScaledBitmap(
                            drawingCache,
                            drawingCache.width / 2,
                            drawingCache.height / 2,
                            true
                        )
                        Blurry.with(context)
                            .from(small)
                            .into(findViewById<ImageView>(R.id.iv_comm_photo_mask))

                        findViewById<ConstraintLayout>(R.id.layout_intensive_beauty).destroyDrawingCache()
                        small.recycle()
                    }, 0)

                }
                PhotoType.COMM -> {
                    val photoViewDialog = PhotoViewDialog(context).apply {
                        this.bitmap = imageWithTextBitmap
                    }
                    // Creating commPhotoDialog here is what the mask click handler checks to tell
                    // whether the common photo has loaded.
                    commPhotoDialog = XPopup.Builder(context).asCustom(photoViewDialog)
                    findViewById<ImageView>(R.id.iv_comm_photo).setImageBitmap(imageWithTextBitmap)
                    findViewById<ImageView>(R.id.iv_comm_photo_mask).setVisibility(View.GONE)
                    findViewById<LottieAnimationView>(R.id.comm_photo_loading_view).setVisibility(View.GONE)

                }
                else -> {
                }
            }
        }
        commPhotoResult.observe(this) {
            // On success, result must be non-empty, because first() throws on an empty list.
            if (it != null && it.success) {
                activity.loadPhoto(PhotoType.COMM, it.result.first().image_url)
            } else {
                // Only when the spinner is showing are the mask restored and the spinner hidden,
                // so a failure the user never waited on leaves the views as they were.
                if (findViewById<LottieAnimationView>(R.id.comm_photo_loading_view).isVisible) {
                    findViewById<ImageView>(R.id.iv_comm_photo_mask).setVisibility(View.VISIBLE)
                    findViewById<LottieAnimationView>(R.id.comm_photo_loading_view).setVisibility(View.GONE)
                }
                activity.makeAnotherKindPhoto()
            }
        }
        model.allBeautyResult.observe(this) {
            if (it != null && it.success) {
                // Counts only entries whose deep_beauty_template is not "-1"; four results with
                // one "-1" give a templateCount of 3. All entries, including the "-1" ones, still
                // go into the list.
                templateCount = it.result.filter { ab -> ab.deep_beauty_template != "-1" }.size
                setAllBeautyPrice()
                allBeautyPhoto.clear()
                allBeautyPhoto.addAll(it.result)
                allBeautyPhotoAdapter.notifyDataSetChanged()
            }

        }
    }

    override fun initEvent() {
        super.initEvent()


        // The bundle toggle works only while the intensive photo is selected and the bundle result
        // exists and succeeded; otherwise taps do nothing.
        findViewById<View>(R.id.v_all_intensive_beauty).setThrottledClickListener {
            if (photoType != PhotoType.INTENSIVE_BEAUTY || model.allBeautyResult.value == null || !model.allBeautyResult.value!!.success) {
                return@setThrottledClickListener
            }
            allBeauty = !allBeauty
            changeAllBeautyState()
            changePayElePrice()


        }
        findViewById<ImageView>(R.id.iv_comm_photo_mask).setThrottledClickListener {
            // Taps are ignored while the loading spinner shows, unless the intensive photo is the
            // current choice.
            if (findViewById<LottieAnimationView>(R.id.comm_photo_loading_view).isVisible && !model.isIntensiveBeauty) {
                return@setThrottledClickListener
            }
            // A null commPhotoDialog means the common photo has not loaded yet, so a looping
            // spinner is shown. Once it has loaded, hiding the mask reveals it.
            if (commPhotoDialog == null) {
                findViewById<LottieAnimationView>(R.id.comm_photo_loading_view).loop(true)
                findViewById<LottieAnimationView>(R.id.comm_photo_loading_view).setVisibility(View.VISIBLE)

            } else {
                findViewById<ImageView>(R.id.iv_comm_photo_mask).setVisibility(View.GONE)
            }

        }
        findViewById<ConstraintLayout>(R.id.layout_comm_photo).setThrottledClickListener {
            // Selecting the common photo is a no-op when it is already chosen.
            if (photoType == PhotoType.COMM) return@setThrottledClickListener
            val commPhoto = findViewById<ImageView>(R.id.iv_comm_photo)
            // Anchors the common image to the parent's bottom with wide side margins for the
            // single-photo layout; the reelect handler undoes this.
            commPhoto.layoutParams =
                (commPhoto.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = dpToPx(8f).toInt()
                    leftMargin = dpToPx(93f).toInt()
                    rightMargin = dpToPx(93f).toInt()
                    bottomMargin = dpToPx(13f).toInt()
                }
            // The bundle applies only to retouched photos, so it is cleared when switching to the
            // common photo.
            allBeauty = false
            changeAllBeautyState()
            findViewById<LinearLayout>(R.id.layoutAppreciation).setVisibility(View.INVISIBLE)
            findViewById<ConstraintLayout>(R.id.layout_intensive_beauty).setVisibility(View.GONE)

            findViewById<Space>(R.id.space).setVisibility(View.GONE)

            findViewById<TextView>(R.id.tv_reelect).setVisibility(View.VISIBLE)
            photoType = PhotoType.COMM
            model.isIntensiveBeauty = false


            findViewById<ImageView>(R.id.iv_intensive_beauty_amplification).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.iv_comm_photo_amplification).setVisibility(View.GONE)
            changePayElePrice()
        }
        findViewById<ConstraintLayout>(R.id.layout_intensive_beauty).setThrottledClickListener {
            // The intensive layout stays clickable while shown, so this guard stops repeated taps
            // once it is the current choice. Unlike the common path, allBeauty is left as it was
            // here.
            if (photoType == PhotoType.INTENSIVE_BEAUTY && model.isIntensiveBeauty) return@setThrottledClickListener
            val intensiveBeautyPhoto = findViewById<ImageView>(R.id.iv_intensive_beauty_photo)
            intensiveBeautyPhoto.layoutParams =
                (intensiveBeautyPhoto.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = dpToPx(8f).toInt()
                    leftMargin = dpToPx(93f).toInt()
                    rightMargin = dpToPx(93f).toInt()
                    bottomMargin = dpToPx(13f).toInt()
                }
            findViewById<LinearLayout>(R.id.layoutAppreciation).setVisibility(View.VISIBLE)
            findViewById<ConstraintLayout>(R.id.layout_comm_photo).setVisibility(View.GONE)
            findViewById<Space>(R.id.space).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_reelect).setVisibility(View.VISIBLE)
            photoType = PhotoType.INTENSIVE_BEAUTY

            model.isIntensiveBeauty = true

            findViewById<ImageView>(R.id.iv_intensive_beauty_amplification).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.iv_comm_photo_amplification).setVisibility(View.GONE)

            changePayElePrice()
        }



        // Returns to the side-by-side choice. It restores both images' layout params to an unset
        // bottom constraint, a 10dp top margin and zero side margins, resets allBeauty and
        // multipleBackground, and shows both options and their zoom icons again.
        findViewById<TextView>(R.id.tv_reelect).setThrottledClickListener {
            if (photoType == PhotoType.NONE) return@setThrottledClickListener
            photoType = PhotoType.NONE
            val commPhoto = findViewById<ImageView>(R.id.iv_comm_photo)
            commPhoto.layoutParams =
                (commPhoto.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    topMargin = dpToPx(10f).toInt()
                    leftMargin = 0
                    rightMargin = 0
                    bottomMargin = 0
                }
            val intensiveBeautyPhoto = findViewById<ImageView>(R.id.iv_intensive_beauty_photo)
            intensiveBeautyPhoto.layoutParams =
                (intensiveBeautyPhoto.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    topMargin = dpToPx(10f).toInt()
                    leftMargin = 0
                    rightMargin = 0
                    bottomMargin = 0
                }

            findViewById<LinearLayout>(R.id.layoutAppreciation).setVisibility(View.INVISIBLE)
            allBeauty = false
            changeAllBeautyState()
            multipleBackground = false
            findViewById<ConstraintLayout>(R.id.layout_comm_photo).setVisibility(View.VISIBLE)
            findViewById<Space>(R.id.space).setVisibility(View.VISIBLE)
            findViewById<ConstraintLayout>(R.id.layout_intensive_beauty).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_reelect).setVisibility(View.GONE)

            findViewById<ImageView>(R.id.iv_intensive_beauty_amplification).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.iv_comm_photo_amplification).setVisibility(View.VISIBLE)

            // Runs last so the price reflects photoType NONE and the cleared bundle flag.
            changePayElePrice()
        }
    }
}
