/*
 * Shows one photo full size and returns it when "done" is tapped.
 */
package com.cymezo.gallery.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.R
import com.cymezo.gallery.model.Photo
import com.cymezo.gallery.view.PressedTextView

/**
 * 大图预览，点“选择”把图片交回相册页
 */
class PreviewActivity : AppCompatActivity(R.layout.g_activity_preview) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photo = intent.getParcelableExtra<Photo>("photo")
        // Without a photo extra there is nothing to show, so the screen closes.
        if (photo == null) {
            finish()
            return
        }
        Gallery.imageEngine.loadPhoto(this, photo.uri, findViewById<ImageView>(R.id.iv_preview))
        // Back closes without setting a result, so the caller sees RESULT_CANCELED.
        findViewById<ImageView>(R.id.g_back).setOnClickListener { finish() }
        findViewById<PressedTextView>(R.id.tv_done).setOnClickListener {
            // The caller reads the photo back from the "photo" extra.
            setResult(Activity.RESULT_OK, Intent().putExtra("photo", photo))
            finish()
        }
    }
}
