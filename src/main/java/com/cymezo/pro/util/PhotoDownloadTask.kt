/*
 * Starts downloading on an IO coroutine as soon as it is constructed. Each url is saved through
 * FileUtils.saveImage as orderId_index.jpg. Failed responses and exceptions are logged and
 * skipped, and onFinish then gets the saved count. cancel stops the loop before the next url.
 */
package com.cymezo.pro.util

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads an order's photos into the gallery folder; onFinish gets the number saved.
 */
class PhotoDownloadTask(context: Context, orderId: String, urls: List<String>, onFinish: (Int) -> Unit) {

    private val job = CoroutineScope(Dispatchers.IO).launch {
        var saved = 0
        // Urls are fetched one after another, and isActive is checked before each one, so a
        // cancelled task returns without calling onFinish.
        urls.forEachIndexed { index, url ->
            if (!isActive) return@launch
            try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                    // A photo counts only when the response succeeds and saveImage returns true.
                    // Names depend only on the order id and index, so downloading the same order
                    // again overwrites the earlier files.
                    if (it.isSuccessful && FileUtils.saveImage(it.body, "${orderId}_$index.jpg", context)) saved++
                }
            } catch (e: Exception) {
                Logger.e("PhotoDownloadTask", e)
            }
        }
        // onFinish runs on the main thread; its count can be lower than urls.size, for example 2
        // of 3 if one download fails.
        withContext(Dispatchers.Main) { onFinish(saved) }
    }

    fun cancel() {
        job.cancel()
    }
}
