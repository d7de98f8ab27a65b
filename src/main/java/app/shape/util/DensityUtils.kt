/*
 * Shared helpers for unit conversion, result handling on BaseCode, compositing bitmaps onto
 * gradient backgrounds, debounced clicks, price text and JSON request bodies. drawOnSpecColor
 * turns a SpecColorBean into a vertical gradient with createGradientDrawable, then draws the
 * bitmap over it with drawOnBackground. pairsToRequestBody builds a map and passes it to
 * toRequestBody, which tags every body with jsonMediaType.
 */
package app.shape.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.extensions.gson
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.util.ToastUtil
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

val jsonMediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()

fun dpToPx(dp: Float): Float {
    // Uses the system display metrics rather than a Context's, so at a density of 3.0, 10dp gives
    // 30px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
}

fun spToPx(sp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)
}

/**
 * Only code 200 counts as success, so any other code, including other 2xx codes, goes to the error
 * branch, which shows a toast only when error is non-null.
 */
fun BaseCode.handleResult(success: () -> Unit) {
    if (this.code == 200) {
        success()
    } else {
        this.error?.let { ToastUtil.showToast(it) }
    }
}

fun BaseCode.handleResultWithMessage(success: () -> Unit, failure: String) {
    if (this.code == 200) {
        success()
    } else {
        // A failure of "Save failed: " with error "timeout" shows "Save failed: timeout", and a
        // null error shows the prefix alone.
        ToastUtil.showToast(failure + (this.error ?: ""))
    }
}

fun BaseCode.handleResultWithCallbacks(success: () -> Unit, failure: () -> Unit) {
    if (this.code == 200) {
        success()
    } else {
        failure()
    }
}

fun SpecColorBean.createGradientDrawable(): Drawable {
    return GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(start_color.toOpaqueColor(), enc_color.toOpaqueColor())
    )
}

/**
 * The OR sets the alpha byte to FF, so 0x3366CC becomes 0xFF3366CC, and any alpha already in the
 * value is overwritten.
 */
fun Int.toOpaqueColor(): Int = this or 0xFF000000.toInt()

fun Bitmap.drawOnBackground(background: Drawable): Bitmap {
    // 创建一个和Bitmap同样大小的新Bitmap
    val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

    // 创建一个Canvas对象并将其与新Bitmap关联
    val canvas = Canvas(resultBitmap)

    // 把背景Drawable绘制到Canvas上
    background.setBounds(0, 0, width, height)
    // The background must be drawn before the bitmap so that the bitmap ends up on top.
    background.draw(canvas)

    // 把原始的Bitmap绘制到Canvas上
    canvas.drawBitmap(this, 0f, 0f, null)

    return resultBitmap
}

fun Bitmap.drawOnSpecColor(background: SpecColorBean): Bitmap {
    return this.drawOnBackground(background.createGradientDrawable())
}


fun View.setOnSingleClickListener(block: (View) -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        // This starts at the time the listener is set, so clicks within 800 ms of setup are
        // ignored too, and after a click at 1000 ms a click at 1500 ms is dropped.
        private var lastClickTime: Long = System.currentTimeMillis()
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > 800) {
                lastClickTime = currentTime
                block(v)
            }
        }
    })
}

fun TextView.setPriceText(price: String, symbolSize: Int, numberSize: Int) {
    val spannableStringBuilder = SpannableStringBuilder()

    spannableStringBuilder.append(
        "¥ ",
        AbsoluteSizeSpan(symbolSize, true),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableStringBuilder.append(
        price,
        AbsoluteSizeSpan(numberSize, true),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    this.text = spannableStringBuilder
}

fun pairsToRequestBody(vararg pair: Pair<String, Any?>) =
    pair.toMap().toRequestBody()

fun Any.toRequestBody(): RequestBody {
    // A JSONObject's toString already gives JSON text, so it is sent as is instead of going
    // through Gson.
    if (this is JSONObject)
        return toString().toRequestBody(jsonMediaType)
    val requestBody = gson.toJson(this)
    return requestBody.toRequestBody(jsonMediaType)
}

fun List<Int>?.toStringList(): List<String> {
    // A null list gives an empty list, never null.
    return ArrayList<String>().also { list ->
        this?.forEach {
            list.add(it.toString())
        }
    }
}
