/*
 * Shows the photo an upload produced, with its spec name and its pixel size, all read from intent
 * extras.
 */
package com.cymezo.ProfessionalIDPhoto.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.ProfessionalIDPhoto.domain.Spec
import com.cymezo.ProfessionalIDPhoto.domain.bean.UploadResultBean

/** Shows the photo the upload made ("result") for its spec ("spec"). */
class PreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_photo_preview)
        // The "result" extra is required: the cast throws if it is absent.
        val result = intent.getSerializableExtra("result") as UploadResultBean.Result
        val spec = intent.getSerializableExtra("spec") as Spec?
        title = spec?.spec_name ?: getString(R.string.id_photo_preview_title)
        // Without a spec this text is cleared, while the title falls back to the string resource.
        findViewById<TextView>(R.id.tv_preview_spec).text = spec?.spec_name
        findViewById<TextView>(R.id.tv_preview_size).text =
            getString(R.string.id_photo_preview_size, result.width, result.height)
        // The image is fetched from the result URL rather than from a local file.
        Glide.with(this).load(result.url).into(findViewById<ImageView>(R.id.iv_preview_photo))
    }
}
