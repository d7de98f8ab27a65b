/*
 * Provides app-wide Kotlin extensions for screen launching, Retrofit and result-code handling,
 * lifecycle-bound coroutines, Glide bitmap loading, click and gesture listeners, and hint styling.
 * Several of them share the top-level gson, handler and sdf singletons declared here. Extensions
 * that take lambdas run those lambdas before the platform call, so callers can adjust the Intent
 * or request first.
 */
package app.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.util.Logger
import com.umeng.analytics.MobclickAgent
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

val gson = Gson()
/**
 * Bound to the main looper, so anything posted through it runs on the UI thread.
 */
val handler = Handler(Looper.getMainLooper())
val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)

// 时间戳单位为秒
val Long.formatTime: String
    get() = sdf.format(Date(this * 1000))

inline fun <reified T : ViewModel> ComponentActivity.viewModel() =
    lazy {
        // The provider is scoped to this activity, so the same instance survives configuration
        // changes; creation waits until first access.
        ViewModelProvider(this)[T::class.java]
    }

fun BaseCode?.handleBaseCodeResult(
    success: () -> Unit,
    fail: (String) -> Unit = {}
) {
    // A null body counts as failure with a fixed retry message rather than being ignored.
    if (this == null) {
        fail.invoke("服务器无响应，请重试")
        return
    }
    // The error text is preferred when present: code 503 with error null falls back to the
    // server-busy message, while 404 with error null gets the generic one.
    when (code) {
        in 200..299 -> success.invoke()
        in 500..599 -> fail.invoke(error ?: "服务器开小差了，请稍后重试")
        else -> fail.invoke(error ?: "网络请求异常")
    }
}

inline fun <T> Call<T>.enqueueCallback(
    crossinline onError: (call: Call<T>, t: Throwable) -> Unit = { _, _ -> },
    crossinline onResponse: (call: Call<T>, response: T) -> Unit = { _, _ -> }
): Callback<T> {
    // The callback is enqueued before being returned, so the caller receives it only for
    // reference.
    return object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) = onError(call, t)
        // An error status (404, 500, ...) goes to onError, as the body is then null.
        override fun onResponse(call: Call<T>, response: Response<T>) =
            if (response.isSuccessful) onResponse.invoke(call, response.body() as T)
            else onError(call, HttpException(response))
    }.also { enqueue(it) }
}

/**
 * Because fail keeps its empty default, any non-2xx code or null case is silently dropped.
 */
fun BaseCode.ifSuccess(success: () -> Unit) = handleBaseCodeResult(success)

inline fun <reified T> Activity.launchActivity(
    needFinish: Boolean = false,
    block: (intent: Intent) -> Unit = {}
) {
    val intent = Intent(this, T::class.java)
    // The block runs before startActivity so extras or flags it sets are carried by the Intent.
    block(intent)
    startActivity(intent)
    if (needFinish) finish()
}

fun Activity?.launchActivity(
    clazz: Class<*>,
    needClose: Boolean = false,
    block: (intent: Intent) -> Unit = {}
) {
    // A null receiver makes the whole call a no-op.
    if (this != null) {
        val intent = Intent(this, clazz)
        block(intent)
        startActivity(intent)
        if (needClose) finish()
    }
}

fun LifecycleOwner.launchCoroutine(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // The job is cancelled automatically when the owner's lifecycle is destroyed.
    return this.lifecycleScope.launch(context, start, block)
}

suspend fun Context.loadBitmapFromUri(uri: Uri) = withContext(Dispatchers.IO) {
    try {
        // submit().get() blocks until Glide finishes, which is why this runs on Dispatchers.IO;
        // any Exception is logged and yields null.
        Glide.with(this@loadBitmapFromUri).asBitmap().load(uri).submit().get()
    } catch (e: Exception) {
        Logger.e("loadBitmap", e)
        null
    }
}

suspend fun Context.loadBitmapFromUrl(url: String) = withContext(Dispatchers.IO) {
    try {
        Glide.with(this@loadBitmapFromUrl).asBitmap().load(url).submit().get()
    } catch (e: Exception) {
        Logger.e("loadBitmap", e)
        null
    }
}

fun View.setThrottledClickListener(
    interval: Long = 300L,
    block: (View) -> Unit
) {
    setOnClickListener(object : View.OnClickListener {
        // Starts at 0, so the first click always passes; the state is per listener instance.
        var lastClickTime = 0L

        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            // The comparison is strict: with interval 300, a click 200 ms after the last accepted
            // one is dropped, and one 301 ms after passes.
            if (now - lastClickTime > interval) {
                block(v)
                // Only accepted clicks reset the timer, so dropped clicks cannot extend the quiet
                // period.
                lastClickTime = now
            }
        }
    })
}

fun Bitmap.compressToBytes(
    config: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
) = ByteArrayOutputStream().apply {
    // Quality is fixed at 100; formats that ignore quality, such as PNG, are unaffected.
    this@compressToBytes.compress(config, 100, this)
}.toByteArray()

fun Context.reportEvent(event: String) = MobclickAgent.onEvent(this, event)

/**
 * text defaults to the current hint read at call time; Color.parseColor throws
 * IllegalArgumentException if textColor is not a recognised colour string.
 */
fun EditText.setHintStyle(
    text: CharSequence = hint,
    textSize: Int,
    textColor: String
) {
    // 创建一个 SpannableString对象
    val spannableString = SpannableString(text)
    // 设置hint 的字体大小 true表示单位是 dp
    spannableString.setSpan(
        AbsoluteSizeSpan(textSize, true),
        0,
        spannableString.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    // 设置hint的颜色
    spannableString.setSpan(
        ForegroundColorSpan(Color.parseColor(textColor)),
        0,
        spannableString.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    //设置hint的样式
    spannableString.setSpan(
        StyleSpan(Typeface.NORMAL),
        0,
        spannableString.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    // 设置hint
    hint = spannableString
}

@SuppressLint("ClickableViewAccessibility")
inline fun View.setOnDoubleClickListener(crossinline action: () -> Unit) {
    // Being clickable lets the view itself consume ACTION_DOWN, so the rest of the gesture still
    // reaches the detector.
    isClickable = true
    val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                action()
                return true
            }
        })
    val gestureListener = View.OnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    // Replaces any touch listener already set on the view.
    setOnTouchListener(gestureListener)
}

fun FragmentActivity.createPagerAdapter(fragments: Array<Fragment>) =
    object : FragmentStateAdapter(this) {
        override fun getItemCount() = fragments.size
        // The same Fragment instances from the array are returned each time, rather than fresh
        // ones.
        override fun createFragment(position: Int) = fragments[position]
    }

/**
 * The listener returns the detector's result, so events it does not handle fall through to the
 * view.
 */
fun GestureDetector.toTouchListener() = View.OnTouchListener { _, event -> onTouchEvent(event) }
