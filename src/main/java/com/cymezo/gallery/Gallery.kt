/*
 * Single-image picker entry point: selectImage observes the shared photo LiveData, then opens
 * GalleryActivity. The chosen photo is posted into that LiveData, and the observer hands it to the
 * caller. The style flags and imageEngine are global settings read by the gallery screens.
 */
package com.cymezo.gallery

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.gallery.engine.ImageEngine
import com.cymezo.gallery.model.Photo
import com.cymezo.pro.config.GlidePhotoEngine

/**
 * 相册选图入口：Gallery.with(activity).selectImage { uri -> }
 */
object Gallery {
    /** GalleryActivity 选定的图片，交给发起选图的页面后清空 */
    val photo = MutableLiveData<Photo?>()

    var statusBarDarkFont = true
    var navigationBarEnable = true
    var navigationBarDarkIcon = true
    /**
     * Every gallery screen and adapter loads its thumbnails through this engine.
     */
    var imageEngine: ImageEngine = GlidePhotoEngine

    fun with(activity: FragmentActivity) = Builder(activity)

    class Builder(private val activity: FragmentActivity) {
        /**
         * 回调在发起页面回到前台后执行；未选图返回时不回调
         */
        fun selectImage(callback: (Uri) -> Unit) {
            // Clearing first keeps an earlier pick from firing the new callback.
            photo.value = null
            // Removes only this activity's old observers, so repeated calls leave one callback.
            photo.removeObservers(activity)
            photo.observe(activity) { p ->
                if (p != null) {
                    // Reset before calling back, so a later observer does not get the same photo
                    // again.
                    photo.value = null
                    callback(p.uri)
                }
            }
            activity.startActivity(Intent(activity, GalleryActivity::class.java))
            activity.overridePendingTransition(R.anim.g_fade_in, R.anim.g_fade_out)
        }
    }
}
