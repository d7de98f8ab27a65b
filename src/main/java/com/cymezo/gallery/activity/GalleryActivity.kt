/*
 * Shows a photo picker screen backed by GalleryViewModel. On create it checks storage permission,
 * then asks the model to query albums; the observed Album fills the photo grid with the first
 * album and the album panel with all albums. Picking an album swaps the grid contents and
 * collapses the panel, whose show and hide animator sets are built on first use and reused. A
 * selected photo, confirmed by Done or returned from PreviewActivity, is written to Gallery.photo
 * and the screen finishes with a fade.
 */
package com.cymezo.gallery.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.R
import com.cymezo.gallery.adapter.AlbumItemsAdapter
import com.cymezo.gallery.adapter.PhotosAdapter
import com.cymezo.gallery.model.Album
import com.cymezo.gallery.model.AlbumItem
import com.cymezo.gallery.model.Photo
import com.cymezo.gallery.view.PressedTextView
import com.cymezo.gallery.viewmodel.GalleryViewModel

class GalleryActivity : AppCompatActivity(R.layout.g_activity_gallery) {

    /** 得到权限的请求码 */
    private val requestPermissionCode = 2020
    /** 预览结束的请求码 */
    private val requestPreviewCode = 2021

    /**
     * Shared by reference with PhotosAdapter, so it is cleared and refilled in place and then
     * notifyDataSetChanged is called, never reassigned.
     */
    private val photos: ArrayList<Photo> = ArrayList()
    /**
     * Shared the same way with AlbumItemsAdapter; refilled only by the album observer in onCreate.
     */
    private val albums: ArrayList<AlbumItem> = ArrayList()

    /**
     * Its album LiveData drives both lists; query is called only once storage permission is held.
     */
    private val model by viewModels<GalleryViewModel>()
    private val photosAdapterListener = object : PhotosAdapter.PhotosAdapterListenerApi {
        // The scale animation plays only when the done button's visibility actually changes, so
        // two calls with true grow it once; the preview button follows without animation.
        override fun onDoneVisibilityChanged(visible: Boolean) {
            if (visible) {
                if (findViewById<PressedTextView>(R.id.tv_done).visibility != View.VISIBLE) {
                    val showAnim = ScaleAnimation(0f, 1f, 0f, 1f)
                    showAnim.duration = 200L
                    findViewById<PressedTextView>(R.id.tv_done).startAnimation(showAnim)
                }
                findViewById<PressedTextView>(R.id.tv_done).visibility = View.VISIBLE
                findViewById<PressedTextView>(R.id.tv_preview).visibility = View.VISIBLE
            } else {
                if (findViewById<PressedTextView>(R.id.tv_done).visibility == View.VISIBLE) {
                    val hideAnim = ScaleAnimation(1f, 0f, 1f, 0f)
                    hideAnim.duration = 200L
                    findViewById<PressedTextView>(R.id.tv_done).startAnimation(hideAnim)
                }
                findViewById<PressedTextView>(R.id.tv_done).visibility = View.GONE
                findViewById<PressedTextView>(R.id.tv_preview).visibility = View.GONE
            }
        }

        // Uses the preview request code so onActivityResult can accept the photo PreviewActivity
        // sends back.
        override fun onPhotoPreview(photo: Photo) {
            startActivityForResult(
                Intent(this@GalleryActivity, PreviewActivity::class.java)
                    .putExtra("photo", photo),
                requestPreviewCode
            )
        }
    }
    private val albumItemsAdapterListener = object : AlbumItemsAdapter.AlbumItemsAdapterListenerApi {
        // An index that is out of range, or a null album value, leaves the grid unchanged, but an
        // open panel is still collapsed.
        override fun onAlbumSelected(i: Int) {
            val albums = model.album.value
            if (albums != null && i < albums.albums.size) {
                photos.clear()
                photos.addAll(albums.albums[i].photos)
                findViewById<RecyclerView>(R.id.rv_photos).adapter?.notifyDataSetChanged()
            }
            // 切换相册事件，关闭相册列表显示
            if (findViewById<RelativeLayout>(R.id.root_view_album_items).visibility == View.VISIBLE) {
                setAlbumItemsHidden(true)
            }
        }
    }

    /** 相册列表收起动画 */
    private var animHide: AnimatorSet? = null
    /** 相册列表展开动画 */
    private var animShow: AnimatorSet? = null
    /**
     * Slides the album list from its place down by the bottom bar's top offset while fading the
     * panel out; the offset is read once here and kept, since animHide is reused.
     */
    private fun createHideAnimation() {
        val translationY = ObjectAnimator.ofFloat(
            findViewById<RecyclerView>(R.id.rv_album_items), "translationY",
            0f, (findViewById<View>(R.id.m_bottom_bar).top).toFloat()
        )
        val alpha = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.root_view_album_items), "alpha", 1f, 0f)
        // Only the slide gets an explicit duration; the alpha animator keeps its own.
        translationY.duration = 200L
        animHide = AnimatorSet()
        // Setting GONE at the end is what the visibility checks elsewhere rely on to treat the
        // panel as closed.
        animHide!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<RelativeLayout>(R.id.root_view_album_items).visibility = View.GONE
            }
        })
        animHide!!.interpolator = AccelerateInterpolator()
        animHide!!.play(translationY).with(alpha)
    }
    /**
     * Mirror of the hide animation with no end listener, because setAlbumItemsHidden makes the
     * panel VISIBLE before starting it.
     */
    private fun createShowAnimation() {
        val translationY = ObjectAnimator.ofFloat(
            findViewById<RecyclerView>(R.id.rv_album_items), "translationY",
            (findViewById<View>(R.id.m_bottom_bar).top).toFloat(), 0f
        )
        val alpha = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.root_view_album_items), "alpha", 0f, 1f)
        translationY.duration = 300L
        animShow = AnimatorSet()
        animShow!!.interpolator = AccelerateDecelerateInterpolator()
        animShow!!.play(translationY).with(alpha)
    }

    /** 初始化各种View */
    private fun initView() {
        // 初始化图片展示列表
        findViewById<RecyclerView>(R.id.rv_photos).layoutManager = GridLayoutManager(this, 3)
        // The adapter holds the photos list itself, which is why the list is mutated in place.
        findViewById<RecyclerView>(R.id.rv_photos).adapter =
            PhotosAdapter(this, photos, photosAdapterListener)
        // 初始化相簿列表
        findViewById<RecyclerView>(R.id.rv_album_items).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_album_items).adapter =
            AlbumItemsAdapter(this, albums, albumItemsAdapterListener)
        // 相簿类型选择
        findViewById<PressedTextView>(R.id.g_album_select).setOnClickListener {
            // 当前正在显示，则将其收起，当前并没有显示，则将其展开
            setAlbumItemsHidden(findViewById<RelativeLayout>(R.id.root_view_album_items).visibility == View.VISIBLE)
        }
        // 关闭图片列表的 change 动画
        (findViewById<RecyclerView>(R.id.rv_photos).itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations =
            false
        // 返回键
        findViewById<ImageView>(R.id.g_back).setOnClickListener { finish() }
        // 完成按钮
        findViewById<PressedTextView>(R.id.tv_done).setOnClickListener {
            // Done does nothing when the adapter reports no selection.
            val p =
                (findViewById<RecyclerView>(R.id.rv_photos).adapter as PhotosAdapter?)?.selectedPhoto
            if (p != null) {
                Gallery.photo.value = p
                finish()
            }
        }
        // Same preview path as onPhotoPreview, but for the currently selected photo.
        findViewById<PressedTextView>(R.id.tv_preview).setOnClickListener {
            val p =
                (findViewById<RecyclerView>(R.id.rv_photos).adapter as PhotosAdapter?)?.selectedPhoto
            if (p != null) {
                startActivityForResult(
                    Intent(this, PreviewActivity::class.java)
                        .putExtra("photo", p),
                    requestPreviewCode
                )
            }
        }
    }

    /** 相簿列表若当前正在显示 则将其收起 否则展开相簿列表 */
    private fun setAlbumItemsHidden(hide: Boolean) {
        // Animator sets are created lazily on first use, after layout, so the bottom bar's top has
        // a real value.
        if (hide) {
            // 当前正在显示，则将其收起
            if (animHide == null) {
                createHideAnimation()
            }
            animHide!!.start()
        } else {
            // 当前并没有显示，则将其展开
            findViewById<RelativeLayout>(R.id.root_view_album_items).visibility = View.VISIBLE
            // Visibility is set before the show animation so the panel's fade-in can be seen.
            if (animShow == null) {
                createShowAnimation()
            }
            animShow!!.start()
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade replaces the default exit transition; every exit
        // path here goes through this override.
        overridePendingTransition(R.anim.g_fade_in, R.anim.g_fade_out)
    }

    /**
     * Only a preview result with RESULT_OK and a non-null photo is handled; it becomes the picked
     * photo and closes the picker, and all other results are ignored.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestPreviewCode &&
            resultCode == Activity.RESULT_OK &&
            data != null
        ) {
            val selected = data.getParcelableExtra<Photo>("photo")
            if (selected != null) {
                Gallery.photo.value = selected
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission is re-checked rather than reading grantResults; if it is denied nothing is
        // queried and both lists stay empty.
        if (requestCode == requestPermissionCode &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            model.query(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bar colours and icon tint come from Gallery flags; titleBar offsets the g_head header
        // below the status bar.
        ImmersionBar.with(this)
            .statusBarDarkFont(Gallery.statusBarDarkFont)
            .navigationBarColor(R.color.g_albums_background)
            .navigationBarEnable(Gallery.navigationBarEnable)
            .navigationBarDarkIcon(Gallery.navigationBarDarkIcon)
            .titleBar(findViewById<ConstraintLayout>(R.id.g_head))
            .init()

        // 将相册列表读取到内存
        model.album.observe(this, Observer<Album?> { t ->
            if (t != null && !t.isEmpty()) {
                // Null or empty albums are ignored; otherwise the grid shows the first album, e.g.
                // albums[0], before any selection is made.
                photos.clear()
                photos.addAll(t.albums[0].photos)
                findViewById<RecyclerView>(R.id.rv_photos).adapter?.notifyDataSetChanged()
                albums.clear()
                albums.addAll(t.albums)
                findViewById<RecyclerView>(R.id.rv_album_items).adapter?.notifyDataSetChanged()
            }
        })

        // Runs after the observer is registered but before any query, so the adapters are attached
        // by the time data arrives.
        initView()

        // With permission already granted the query starts at once; otherwise the request result
        // in onRequestPermissionsResult starts it.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            model.query(this)
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestPermissionCode
            )
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first closes an open album panel and consumes the key; only a second press reaches
        // the default handling and leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 相簿列表显示，则先收起（相当于栈）
            if (findViewById<RelativeLayout>(R.id.root_view_album_items).visibility == View.VISIBLE) {
                setAlbumItemsHidden(true)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
