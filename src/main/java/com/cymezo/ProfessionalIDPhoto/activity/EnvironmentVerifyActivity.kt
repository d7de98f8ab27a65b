/*
 * Shows the saved photo and one row per checked value, coloured by whether that value is below its
 * limit. The photo, the spec and the values all come from intent extras. Retake deletes the saved
 * photo and closes the screen, so the caller can shoot again.
 */
package com.cymezo.ProfessionalIDPhoto.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.ProfessionalIDPhoto.config.AppConfig
import com.cymezo.ProfessionalIDPhoto.domain.Spec
import com.cymezo.ProfessionalIDPhoto.util.FileUtils
import java.io.File

/** Shows the photo ("fileName") that failed the environment check and which of its values ("results") failed. */
class EnvironmentVerifyActivity : AppCompatActivity() {

    companion object {
        /** Each value must stay below its limit, as CameraActivity checks. */
        private val LIMITS = intArrayOf(30, 40, 35, 20, 60, 60, 101)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_environment_verify)
        // The spec is optional and only changes the title.
        val spec = intent.getSerializableExtra("spec") as Spec?
        val fileName = intent.getStringExtra("fileName")
        // Missing results give no rows, not an error.
        val results = intent.getIntArrayExtra("results") ?: IntArray(0)
        title = spec?.spec_name ?: getString(R.string.environment_verify_title)
        if (fileName != null) {
            // The file name is relative to AppConfig.FILE_PATH, the folder FileUtils.saveBitmap
            // writes into.
            findViewById<ImageView>(R.id.iv_verify_photo)
                .setImageBitmap(BitmapFactory.decodeFile(AppConfig.FILE_PATH + File.separator + fileName))
        }
        val items = resources.getStringArray(R.array.environment_items)
        val list = findViewById<LinearLayout>(R.id.layout_verify_items)
        // Only the first LIMITS.size values are shown, and extra ones are ignored. The
        // environment_items array needs at least as many entries as rows. For example, results
        // [10, 50] give a passed row (10 < 30) and a failed row (50 is not below 40).
        results.take(LIMITS.size).forEachIndexed { i, value ->
            val passed = value < LIMITS[i]
            list.addView(TextView(this).apply {
                text = getString(
                    R.string.environment_item, items[i],
                    getString(if (passed) R.string.environment_passed else R.string.environment_failed)
                )
                setTextColor(if (passed) Color.parseColor("#333333") else Color.parseColor("#FD9620"))
                textSize = 15f
                setPadding(0, 12, 0, 12)
            })
        }
        findViewById<Button>(R.id.bt_verify_retake).setOnClickListener {
            // A null file name makes the delete a no-op.
            FileUtils.deleteFile(this, fileName)
            finish()
        }
    }
}
