/*
 * Builds a toast whose custom layout shows a title above the text.
 */
package com.cymezo.ProfessionalIDPhoto.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.cymezo.ProfessionalIDPhoto.R

/** A toast with a title line over its text. */
object CustomToast {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun makeText(context: Context, title: CharSequence, text: CharSequence, duration: Int): Toast {
        // Inflated with no parent, since the toast supplies its own window.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null)
        view.findViewById<TextView>(R.id.custom_toast_title).text = title
        view.findViewById<TextView>(R.id.custom_toast_text).text = text
        // Setting view is deprecated, hence the suppression; the caller still has to call show.
        return Toast(context).apply {
            this.view = view
            this.duration = duration
        }
    }
}
