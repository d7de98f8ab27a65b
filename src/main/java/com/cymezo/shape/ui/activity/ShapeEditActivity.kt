/*
 * Shows a made portrait and remakes it whenever the selected spec or background changes. initUI
 * reads the spec and image from the intent, then loads the spec and background lists into adapters
 * that share ShapeEditViewModel. Observers on that model's two values call remake, which requests
 * a new image from ShapeSpecViewModel. The shapeImage observer then closes the progress bar and
 * shows the new url. The made pair records the last spec and background combination requested, so
 * repeated or initial deliveries send nothing.
 */
package com.cymezo.shape.ui.activity

import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shape.adapter.ShapeBackgroundAdapter
import app.shape.adapter.ShapeSpecAdapter
import app.shape.api.ShapeViewModels
import app.shape.util.handleResult
import app.shape.util.handleResultWithCallbacks
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.shape.net.bean.RpShapeImage
import com.cymezo.shape.net.bean.ShapeSpecBean
import com.cymezo.shape.ui.viewmodel.ShapeEditViewModel

/**
 * 形象照编辑：换规格、换背景后用原图 key 重新制作
 */
class ShapeEditActivity : BaseActivity() {
    private val specViewModel by lazy { ShapeViewModels.getSpecViewModel(this) }
    private val editViewModel by lazy { ViewModelProvider(this)[ShapeEditViewModel::class.java] }

    /**
     * This is the source image's key from the "pic" extra; every remake sends it again, whatever
     * spec or background is chosen.
     */
    private var key = ""
    // 当前图片对应的规格 id 和背景下标
    private var made: Pair<Int, Int>? = null

    override fun getView(): Int {
        return R.layout.activity_shape_edit
    }

    override fun initUI() {
        val spec = intent.getSerializableExtra("spec") as? ShapeSpecBean
        val pic = intent.getSerializableExtra("pic") as? RpShapeImage.ShapeImage
        if (spec == null || pic == null) {
            ToastUtil.showToast("形象照数据异常！")
            finish()
            return
        }
        key = pic.key
        // made is set before the observers are registered, so their first delivery of the starting
        // spec and background finds an equal pair, and remake returns without a request.
        made = spec.spec_id to (editViewModel.background.value ?: 0)
        editViewModel.spec.value = spec
        loadPic(pic.url)

        findViewById<RecyclerView>(R.id.rv_shape_spec).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_shape_background).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        // A failed call only closes the progress bar and shows the message; made keeps the pair
        // that was attempted.
        specViewModel.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
        specViewModel.specs.observe(this) { rp ->
            rp.handleResult {
                val adapter = ShapeSpecAdapter(this, rp.result.orEmpty())
                // Both adapters get the same editViewModel as their model, the one whose spec and
                // background values this screen observes.
                adapter.model = editViewModel
                findViewById<RecyclerView>(R.id.rv_shape_spec).adapter = adapter
            }
        }
        specViewModel.backgrounds.observe(this) { rp ->
            rp.handleResult {
                val adapter = ShapeBackgroundAdapter(this, rp.result.orEmpty())
                adapter.model = editViewModel
                findViewById<RecyclerView>(R.id.rv_shape_background).adapter = adapter
            }
        }
        specViewModel.shapeImage.observe(this) {
            dismissProgressBar()
            // On success the remade image replaces the shown one; otherwise the response's error
            // text is appended to the failure toast.
            it.handleResultWithCallbacks({
                loadPic(it.result!!.url)
            }) {
                ToastUtil.showToast("制作失败！${it.error}")
            }
        }
        editViewModel.spec.observe(this) { remake() }
        editViewModel.background.observe(this) { remake() }

        specViewModel.getShapeSpecs()
        specViewModel.getBackgrounds()
    }

    private fun remake() {
        val spec = editViewModel.spec.value ?: return
        val index = editViewModel.background.value ?: 0
        // For example, with made = (103, 0), choosing background index 2 gives (103, 2), so a
        // request is sent. Choosing index 2 again matches and only closes any progress bar.
        if (made == spec.spec_id to index) {
            dismissProgressBar()
            return
        }
        made = spec.spec_id to index
        showProgressBar()
        // The background id is looked up by index in the loaded list. If the list isn't loaded
        // yet, or the index is past its end, null is sent, which RqShapeImage's comment says means
        // the default background.
        specViewModel.getShapeImage(key, spec.spec_id, specViewModel.backgrounds.value?.result?.getOrNull(index)?.id)
    }

    private fun loadPic(url: String) {
        Glide.with(this).load(url).into(findViewById<ImageView>(R.id.iv_shape_pic))
    }
}
