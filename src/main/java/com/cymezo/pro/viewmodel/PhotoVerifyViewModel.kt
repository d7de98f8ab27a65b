/*
 * Loads the list of photo checks, submits a photo key for checking, and turns an order photo URL
 * into a fresh upload key by downloading the photo and uploading it again.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import app.shape.util.pairsToRequestBody
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.Examination
import com.cymezo.pro.network.model.bean.apiV2.VerifyResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotoVerifyViewModel : BaseViewModel() {

    val exams = MutableLiveData<List<Examination.Exam>?>()
    val verifyResult = MutableLiveData<VerifyResult>()

    fun getExam() = launch {
        exams.value = HttpProvider.httpService.examination().result
    }

    fun verify(reviewType: String, key: String) = launch {
        verifyResult.value = HttpProvider.httpService.verifyOrder(pairsToRequestBody("review_type" to reviewType, "key" to key))
    }

    /** 订单里的照片先下载再上传，拿到新的 key */
    fun reUpload(url: String) = launch {
        // The blocking execute call runs on the IO dispatcher. A failed download yields null
        // bytes, which are passed to upOss as they are.
        val bytes = withContext(Dispatchers.IO) {
            HttpProvider.httpService.downloadPhoto(url).execute().body()?.bytes()
        }
        upKey.value = upOss(bytes)
    }
}
