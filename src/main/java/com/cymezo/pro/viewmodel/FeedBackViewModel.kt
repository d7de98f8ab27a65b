/*
 * Sends user feedback: photos are compressed to JPEG, uploaded to storage URLs, and the resulting
 * key is sent with the text, contact, device model and SDK level. The server's reply is published
 * through baseCode. A failed upload still sends the feedback, but without an image key.
 */
package com.cymezo.pro.viewmodel

import android.graphics.Bitmap
import android.os.Build
import androidx.lifecycle.MutableLiveData
import app.shape.util.toRequestBody
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.FeedbackRequestBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.await
import java.io.ByteArrayOutputStream

class FeedBackViewModel : BaseViewModel() {

    val baseCode = MutableLiveData<BaseCode>()

    // Uploads each photo to its pre-signed OSS url and returns the shared key, or "" on any failure.
    private suspend fun upload(photos: List<Bitmap>): String =
        try {
            val multiUpOriginOSS = HttpProvider.httpService.multiUpOriginOSS(photos.size).await()
            // Photo n goes to urls[n], so the urls must number at least photos.size; fewer throws
            // into the catch.
            photos.forEachIndexed { index, bitmap ->
                val byte = ByteArrayOutputStream().apply {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
                }
                HttpProvider.ossService.upOSS(
                    multiUpOriginOSS.urls[index],
                    byte.toByteArray().toRequestBody()
                ).await()
            }
            multiUpOriginOSS.key
        } catch (e: Exception) {
            ""
        }


    fun feedBack(content: String, contactInformation: String, imageList: List<Bitmap>): Job = launch {
        // The copy leaves the caller's list unreversed, and the reversed order decides which url
        // each photo gets.
        val arrayList = ArrayList(imageList).also { it.reverse() }
        val imgKey = withContext(Dispatchers.IO) {
            upload(arrayList)
        }
        val data = FeedbackRequestBean().run {
            this.content = content
            feed_type = 1
            device_model = Build.MODEL
            system_version = Build.VERSION.SDK_INT.toString()
            image_key = imgKey
            user_contact = contactInformation
            toRequestBody()
        }
        // LiveData.value may only be set on the main thread, so this depends on the context launch
        // provides.
        baseCode.value = HttpProvider.httpService.feedback(data).await()
    }
}
