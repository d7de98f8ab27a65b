/*
 * Shows toasts with a custom layout and background instead of the platform's plain text toast, and
 * wraps color and drawable lookups. showToast always uses the application context, so callers need
 * no context of their own. It creates an empty toast, inflates the layout, fills in the message,
 * and centers the toast before showing it.
 */
package com.cymezo.pro.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.ProApplication

object ToastUtil {

    fun getColor(context: Context, @ColorRes color: Int) = ContextCompat.getColor(context, color)

    fun getDrawable(context: Context, @DrawableRes id: Int) = AppCompatResources.getDrawable(context, id)

    @SuppressLint("ShowToast")
    fun showToast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        val context = ProApplication.getInstance()

        // The empty text is never shown, because the custom view set below replaces the toast's
        // view and the message goes into tv_content.
        val toast = Toast.makeText(context, "", duration)
        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflate.inflate(R.layout.layout_toast, null)
        val tv = view.findViewById<TextView>(R.id.tv_content)

        view.background = getDrawable(context, R.drawable.shape_toast)
        tv.text = message
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)

        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.view = view
        toast.show()
    }
}
