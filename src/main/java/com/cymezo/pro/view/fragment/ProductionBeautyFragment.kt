/*
 * Drives the beauty-retouch panel: the user picks no beauty or one-tap beauty, or picks one of six
 * attributes and sets it on a slider whose value shows as one of eleven thumb images. Every change
 * reaches the rest of the app as a FairLevel posted to the activity-scoped
 * ProductionViewModel.fairLevel LiveData. Two FairLevel copies hold the state. fairLevel is edited
 * live while dragging, and fairLevelConfirm is the snapshot that confirm writes and cancel
 * restores. The integers 1 to 6 name the same attribute in beautyOption, showSeekBar and the
 * slider listener, so they must stay in step across all three.
 */
package com.cymezo.pro.view.fragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.network.model.bean.apiV2.FairLevel
import com.cymezo.pro.network.model.bean.apiV2.getEmptyFairLevel
import com.cymezo.pro.util.NoMultiClickListener
import com.cymezo.pro.view.base.BaseFragment
import com.cymezo.pro.viewmodel.ProductionViewModel
import com.umeng.analytics.MobclickAgent

/**
 * Keeps no beauty state beyond the two FairLevel fields below. Every view is looked up with
 * requireView().findViewById at each use, so all methods must run while the fragment's view
 * exists.
 */
class ProductionBeautyFragment : BaseFragment(R.layout.fragment_production_beauty) {
    /**
     * Thumb images for slider values 0 through 10, one per value. They load on first use because
     * requireContext() only works once the fragment is attached, and the !! turns a missing
     * resource into an immediate crash.
     */
    private val seek0: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_0)!! }
    private val seek1: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_1)!! }
    private val seek2: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_2)!! }
    private val seek3: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_3)!! }
    private val seek4: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_4)!! }
    private val seek5: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_5)!! }
    private val seek6: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_6)!! }
    private val seek7: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_7)!! }
    private val seek8: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_8)!! }
    private val seek9: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_9)!! }
    private val seek10: Drawable by lazy { ContextCompat.getDrawable(requireContext(), R.mipmap.seek_10)!! }

    /**
     * Working copy that the sliders change in place. It is copied from the default so those edits
     * never touch AppSettings.defaultBeautyLevel itself.
     */
    private var fairLevel: FairLevel = AppSettings.defaultBeautyLevel.copy()
    /**
     * Snapshot of the last confirmed values. showSeekBar reads the slider's start value from here,
     * confirm overwrites it from fairLevel and cancel copies it back into fairLevel. Each hand-off
     * uses copy(), so the two fields never share one object and drags cannot leak into the
     * snapshot.
     */
    private var fairLevelConfirm: FairLevel = AppSettings.defaultBeautyLevel.copy()

    /**
     * Scoped to the host activity, so other fragments of that activity see the same fairLevel
     * LiveData that this fragment posts to.
     */
    private val model : ProductionViewModel by activityViewModels()

    /**
     * Only styles the toggle at start and posts nothing, so no FairLevel reaches the model until
     * the user taps a button or moves the slider.
     */
    override fun initUI() {
        changeView(1)
        // The two top buttons act as a toggle. Each restyles both buttons through changeView and
        // posts a whole FairLevel, which replaces any slider edits in the preview.
        requireView().findViewById<ImageView>(R.id.ivNoBeauty).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                changeView(1)
                // Posts an empty level but leaves fairLevel and fairLevelConfirm as they were, so
                // opening a slider afterwards starts from the last confirmed value again, not from
                // the empty one.
                model.fairLevel.postValue(getEmptyFairLevel())
            }
        })
        requireView().findViewById<ImageView>(R.id.ivOneButtonBeauty).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // changeView(2) only restyles the toggle; the option rows keep whatever highlight
                // they already had.
                changeView(2)
                // Records an analytics event named edit_beauty before posting the default level.
                MobclickAgent.onEvent(context, "edit_beauty")
                // Posts the AppSettings default object itself, with no copy() call. fairLevel and
                // fairLevelConfirm stay unchanged, so the sliders keep showing the last confirmed
                // values.
                model.fairLevel.postValue(AppSettings.defaultBeautyLevel)
            }
        })
        // The six option rows share one pattern: beautyOption(n) highlights row n and switches the
        // toggle to the beauty style, then showSeekBar(n) opens the slider for the same attribute.
        // n maps 1 to skinsoft, 2 to skinwhite, 3 to facelift, 4 to leyelarge, 5 to coseye and 6
        // to mouthlarge.
        requireView().findViewById<LinearLayout>(R.id.llBeautyMicrodermabrasion).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                beautyOption(1)
                showSeekBar(1)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llBeautyWhitening).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                beautyOption(2)
                showSeekBar(2)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llBeautyFaceLifting).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                beautyOption(3)
                showSeekBar(3)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llBeautyEye).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                beautyOption(4)
                showSeekBar(4)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llBeautyPupil).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                beautyOption(5)
                showSeekBar(5)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llBeautyMouth).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                beautyOption(6)
                showSeekBar(6)
            }
        })
        // 取消美颜调整按钮
        requireView().findViewById<ImageView>(R.id.ivBeautyCancel).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                dismissSeekBar()
                // Discards the drag edits by giving fairLevel a fresh copy of the snapshot. For
                // example, with skinsoft confirmed at 3 and dragged to 7, the preview showed 7 and
                // now gets 3 again. The copy keeps later drags from writing into fairLevelConfirm.
                fairLevel = fairLevelConfirm.copy()
                // Posting here is what makes cancel visible; dismissSeekBar alone would leave the
                // dragged values in the preview.
                model.fairLevel.postValue(fairLevel)
            }
        })
        // 确认美颜调整按钮
        requireView().findViewById<ImageView>(R.id.ivBeautyConfirm).setOnClickListener(object :
            NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // Confirm does not call model.fairLevel.postValue. The listener already passed every
                // value while dragging, so only the snapshot needs updating.
                dismissSeekBar()
                // copy() detaches the snapshot. Without it the next drag would also change
                // fairLevelConfirm, and cancel would have nothing left to restore.
                fairLevelConfirm = fairLevel.copy()
            }
        })
    }

    // 切换 无美颜/美颜 样式
    private fun changeView(status: Int) {
        // Status 1 marks the no-beauty button checked and 2 the one-button-beauty button; any
        // other value leaves both images as they were. The option rows and the model are not
        // touched.
        when (status) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.ivNoBeauty).setImageResource(R.mipmap.no_beauty_checked)
                requireView().findViewById<ImageView>(R.id.ivOneButtonBeauty).setImageResource(R.mipmap.one_button_beauty_unchecked)
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.ivNoBeauty).setImageResource(R.mipmap.no_beauty_unchecked)
                requireView().findViewById<ImageView>(R.id.ivOneButtonBeauty).setImageResource(R.mipmap.one_button_beauty_checked)
            }
        }
    }

    // 展示 美颜调整区域
    private fun showSeekBar(status: Int) {
        // Swaps the option and mode rows for the adjust panel; dismissSeekBar reverses exactly
        // these three visibility changes.
        requireView().findViewById<LinearLayout>(R.id.llBeautyOptions).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llBeautyModes).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llBeautyAdjust).visibility = View.VISIBLE
        // The start value comes from fairLevelConfirm, the confirmed snapshot. Cancel and confirm
        // both leave fairLevel equal to it before the panel closes, so the slider opens at the
        // value the working copy also holds. A status outside 1 to 6 leaves progress at 0.
        var progress = 0
        when (status) {
            1 -> progress = fairLevelConfirm.skinsoft
            2 -> progress = fairLevelConfirm.skinwhite
            3 -> progress = fairLevelConfirm.facelift
            4 -> progress = fairLevelConfirm.leyelarge
            5 -> progress = fairLevelConfirm.coseye
            6 -> progress = fairLevelConfirm.mouthlarge
        }
        // Panel title. The labels follow the same 1 to 6 order as the option rows, and any other
        // status gets an empty title.
        requireView().findViewById<TextView>(R.id.tvBeautyAdjustName).text = when (status) {
            1 -> "磨皮"
            2 -> "美白"
            3 -> "瘦脸"
            4 -> "眼睛"
            5 -> "美瞳"
            6 -> "嘴巴"
            else -> ""
        }
        // The previous slider's listener goes first, so setting this start value does not write
        // it into that slider's field.
        requireView().findViewById<SeekBar>(R.id.seekBarBeauty).setOnSeekBarChangeListener(null)
        // No listener is attached at this moment, so nothing reacts to this change, and the thumb
        // for the start value has to be set by hand just below.
        requireView().findViewById<SeekBar>(R.id.seekBarBeauty).progress = progress
        // The thumb drawable is picked by value: 0 to 10 map to seek0 to seek10 and anything else
        // falls back to seek0. For example, a stored value of 4 shows seek4.
        requireView().findViewById<SeekBar>(R.id.seekBarBeauty).thumb = when (progress) {
            0 -> seek0
            1 -> seek1
            2 -> seek2
            3 -> seek3
            4 -> seek4
            5 -> seek5
            6 -> seek6
            7 -> seek7
            8 -> seek8
            9 -> seek9
            10 -> seek10
            else -> seek0
        }
        // A new listener is built on each opening and captures status, so a drag writes only the
        // attribute whose row opened the panel. It stays attached after dismissSeekBar and is
        // replaced on the next showSeekBar.
        requireView().findViewById<SeekBar>(R.id.seekBarBeauty).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Runs for every progress change, whether or not the user caused it, because fromUser
            // is not checked. Once this listener is attached, a progress change made in code would
            // also write the attribute and post.
            override fun onProgressChanged(seekBar: SeekBar?, progressIn: Int, fromUser: Boolean) {
                progress = progressIn
                // Uses the same 0 to 10 thumb table as the start value, so the thumb image follows
                // the current number while dragging.
                requireView().findViewById<SeekBar>(R.id.seekBarBeauty).thumb = when (progressIn) {
                    0 -> seek0
                    1 -> seek1
                    2 -> seek2
                    3 -> seek3
                    4 -> seek4
                    5 -> seek5
                    6 -> seek6
                    7 -> seek7
                    8 -> seek8
                    9 -> seek9
                    10 -> seek10
                    else -> seek0
                }
                // Reads the property anew on each callback. After cancel swaps in a fresh copy,
                // edits land on that new object rather than on the one present when the listener
                // was attached.
                val fairLevel = fairLevel
                // Example: opened with status 2 and dragged to 6, this sets fairLevel.skinwhite to
                // 6 and leaves the other five fields alone. A status outside 1 to 6 changes
                // nothing but still posts.
                when (status) {
                    1 -> fairLevel.skinsoft = progressIn
                    2 -> fairLevel.skinwhite = progressIn
                    3 -> fairLevel.facelift = progressIn
                    4 -> fairLevel.leyelarge = progressIn
                    5 -> fairLevel.coseye = progressIn
                    6 -> fairLevel.mouthlarge = progressIn
                }
                // Posts the same mutable FairLevel object on every step. postValue delivers on the
                // main thread later, so during a fast drag observers may receive only the latest
                // value rather than one per step.
                model.fairLevel.postValue(fairLevel)
            }

            // Both tracking callbacks are required by SeekBar.OnSeekBarChangeListener; all the
            // work happens in onProgressChanged.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    // 取消 美颜调整区域
    private fun dismissSeekBar() {
        // Restores the option and mode rows and hides the adjust panel. It neither removes the
        // slider listener nor posts anything, so callers that need a model update post it
        // themselves, as cancel does.
        requireView().findViewById<LinearLayout>(R.id.llBeautyOptions).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llBeautyModes).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llBeautyAdjust).visibility = View.GONE
    }

    // 美颜选项
    private fun beautyOption(status: Int) {
        // Any option choice first switches the toggle to the one-button-beauty style, whatever the
        // status. Each case then paints exactly one row as selected (button_blue_3dp background,
        // selected icon, white text) and the other five as unselected (white background,
        // unselected icon, titleTextColor text). Status values outside 0 to 6 change only the
        // toggle.
        changeView(2)
        when (status) {
            // Status 0 paints all six rows unselected, with no highlight.
            0 -> {
                requireView().findViewById<LinearLayout>(R.id.llBeautyMicrodermabrasion).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMicrodermabrasion)
                    .setImageResource(R.mipmap.beauty_microdermabrasion_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMicrodermabrasion).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyWhitening).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyWhitening)
                    .setImageResource(R.mipmap.beauty_whitening_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyWhitening).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyFaceLifting).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyFaceLifting)
                    .setImageResource(R.mipmap.beauty_face_lifting_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyFaceLifting).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyEye).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyEye)
                    .setImageResource(R.mipmap.beauty_eye_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyEye).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyPupil).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyPupil)
                    .setImageResource(R.mipmap.beauty_pupil_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyPupil).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyMouth).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMouth)
                    .setImageResource(R.mipmap.beauty_mouth_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMouth).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
            }
            // Status 1 highlights the microdermabrasion row, which showSeekBar binds to skinsoft.
            1 -> {
                requireView().findViewById<LinearLayout>(R.id.llBeautyMicrodermabrasion).setBackgroundResource(R.drawable.button_blue_3dp)
                requireView().findViewById<ImageView>(R.id.ivBeautyMicrodermabrasion)
                    .setImageResource(R.mipmap.beauty_microdermabrasion_selected)
                requireView().findViewById<TextView>(R.id.tvBeautyMicrodermabrasion).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                requireView().findViewById<LinearLayout>(R.id.llBeautyWhitening).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyWhitening)
                    .setImageResource(R.mipmap.beauty_whitening_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyWhitening).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyFaceLifting).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyFaceLifting)
                    .setImageResource(R.mipmap.beauty_face_lifting_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyFaceLifting).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyEye).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyEye)
                    .setImageResource(R.mipmap.beauty_eye_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyEye).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyPupil).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyPupil)
                    .setImageResource(R.mipmap.beauty_pupil_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyPupil).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyMouth).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMouth)
                    .setImageResource(R.mipmap.beauty_mouth_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMouth).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
            }
            // Status 2 highlights whitening, which pairs with skinwhite.
            2 -> {
                requireView().findViewById<LinearLayout>(R.id.llBeautyMicrodermabrasion).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMicrodermabrasion)
                    .setImageResource(R.mipmap.beauty_microdermabrasion_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMicrodermabrasion).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyWhitening).setBackgroundResource(R.drawable.button_blue_3dp)
                requireView().findViewById<ImageView>(R.id.ivBeautyWhitening)
                    .setImageResource(R.mipmap.beauty_whitening_selected)
                requireView().findViewById<TextView>(R.id.tvBeautyWhitening).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                requireView().findViewById<LinearLayout>(R.id.llBeautyFaceLifting).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyFaceLifting)
                    .setImageResource(R.mipmap.beauty_face_lifting_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyFaceLifting).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyEye).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyEye)
                    .setImageResource(R.mipmap.beauty_eye_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyEye).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyPupil).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyPupil)
                    .setImageResource(R.mipmap.beauty_pupil_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyPupil).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyMouth).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMouth)
                    .setImageResource(R.mipmap.beauty_mouth_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMouth).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
            }
            // Status 3 highlights face lifting, which pairs with facelift.
            3 -> {
                requireView().findViewById<LinearLayout>(R.id.llBeautyMicrodermabrasion).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMicrodermabrasion)
                    .setImageResource(R.mipmap.beauty_microdermabrasion_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMicrodermabrasion).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyWhitening).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyWhitening)
                    .setImageResource(R.mipmap.beauty_whitening_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyWhitening).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyFaceLifting).setBackgroundResource(R.drawable.button_blue_3dp)
                requireView().findViewById<ImageView>(R.id.ivBeautyFaceLifting)
                    .setImageResource(R.mipmap.beauty_face_lifting_selected)
                requireView().findViewById<TextView>(R.id.tvBeautyFaceLifting).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                requireView().findViewById<LinearLayout>(R.id.llBeautyEye).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyEye)
                    .setImageResource(R.mipmap.beauty_eye_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyEye).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyPupil).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyPupil)
                    .setImageResource(R.mipmap.beauty_pupil_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyPupil).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyMouth).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMouth)
                    .setImageResource(R.mipmap.beauty_mouth_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMouth).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
            }
            // Status 4 highlights eye, which pairs with leyelarge.
            4 -> {
                requireView().findViewById<LinearLayout>(R.id.llBeautyMicrodermabrasion).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMicrodermabrasion)
                    .setImageResource(R.mipmap.beauty_microdermabrasion_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMicrodermabrasion).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyWhitening).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyWhitening)
                    .setImageResource(R.mipmap.beauty_whitening_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyWhitening).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyFaceLifting).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyFaceLifting)
                    .setImageResource(R.mipmap.beauty_face_lifting_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyFaceLifting).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyEye).setBackgroundResource(R.drawable.button_blue_3dp)
                requireView().findViewById<ImageView>(R.id.ivBeautyEye)
                    .setImageResource(R.mipmap.beauty_eye_selected)
                requireView().findViewById<TextView>(R.id.tvBeautyEye).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                requireView().findViewById<LinearLayout>(R.id.llBeautyPupil).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyPupil)
                    .setImageResource(R.mipmap.beauty_pupil_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyPupil).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyMouth).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMouth)
                    .setImageResource(R.mipmap.beauty_mouth_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMouth).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
            }
            // Status 5 highlights pupil, which pairs with coseye.
            5 -> {
                requireView().findViewById<LinearLayout>(R.id.llBeautyMicrodermabrasion).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMicrodermabrasion)
                    .setImageResource(R.mipmap.beauty_microdermabrasion_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMicrodermabrasion).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyWhitening).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyWhitening)
                    .setImageResource(R.mipmap.beauty_whitening_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyWhitening).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyFaceLifting).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyFaceLifting)
                    .setImageResource(R.mipmap.beauty_face_lifting_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyFaceLifting).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyEye).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyEye)
                    .setImageResource(R.mipmap.beauty_eye_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyEye).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyPupil).setBackgroundResource(R.drawable.button_blue_3dp)
                requireView().findViewById<ImageView>(R.id.ivBeautyPupil)
                    .setImageResource(R.mipmap.beauty_pupil_selected)
                requireView().findViewById<TextView>(R.id.tvBeautyPupil).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                requireView().findViewById<LinearLayout>(R.id.llBeautyMouth).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMouth)
                    .setImageResource(R.mipmap.beauty_mouth_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMouth).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
            }
            // Status 6 highlights mouth, which pairs with mouthlarge. A seventh attribute would
            // need a matching case here, in both of showSeekBar's tables and in the listener.
            6 -> {
                requireView().findViewById<LinearLayout>(R.id.llBeautyMicrodermabrasion).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyMicrodermabrasion)
                    .setImageResource(R.mipmap.beauty_microdermabrasion_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyMicrodermabrasion).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyWhitening).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyWhitening)
                    .setImageResource(R.mipmap.beauty_whitening_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyWhitening).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyFaceLifting).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyFaceLifting)
                    .setImageResource(R.mipmap.beauty_face_lifting_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyFaceLifting).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyEye).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyEye)
                    .setImageResource(R.mipmap.beauty_eye_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyEye).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyPupil).setBackgroundResource(R.color.white)
                requireView().findViewById<ImageView>(R.id.ivBeautyPupil)
                    .setImageResource(R.mipmap.beauty_pupil_unselected)
                requireView().findViewById<TextView>(R.id.tvBeautyPupil).setTextColor(ContextCompat.getColor(requireContext(), R.color.titleTextColor))
                requireView().findViewById<LinearLayout>(R.id.llBeautyMouth).setBackgroundResource(R.drawable.button_blue_3dp)
                requireView().findViewById<ImageView>(R.id.ivBeautyMouth)
                    .setImageResource(R.mipmap.beauty_mouth_selected)
                requireView().findViewById<TextView>(R.id.tvBeautyMouth).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
        }
    }

}
