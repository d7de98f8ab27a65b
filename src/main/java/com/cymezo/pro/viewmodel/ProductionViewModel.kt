/*
 * Holds the photo-production state shared by the production screen, its fragments and the preview
 * page. That state covers the loaded choices as LiveData, the current selections, and the plain
 * fields the preview uses to build requests. Network loads write results into LiveData and report
 * failures through error, with a fallback message. specInfo must be assigned before getAllBeauty
 * or serialNumber runs, since both read its spec id.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import app.shape.util.pairsToRequestBody
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.AllBeautyResult
import com.cymezo.pro.network.model.bean.apiV2.ClothesData
import com.cymezo.pro.network.model.bean.apiV2.DeepBeautyTemplate
import com.cymezo.pro.network.model.bean.apiV2.FairLevel
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureRollbackData
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import retrofit2.await

/**
 * Shared by ProductionActivity, its fragments and PreviewPhotoActivity.
 */
class ProductionViewModel : PollingManufactureViewModel() {

    val backgroundColors = MutableLiveData<List<SpecColorBean>>()
    val currentBackgroundIndex = MutableLiveData<Int>()
    val fairLevel = MutableLiveData<FairLevel?>()
    val clothes = MutableLiveData<List<ClothesData>>()
    val currentClothes = MutableLiveData<ClothesData.ValueData?>()
    val beautyTemplate = MutableLiveData<List<DeepBeautyTemplate.Template>>()
    val currentBeautyTemplate = MutableLiveData<DeepBeautyTemplate.Template>()
    val manufactureRollback = MutableLiveData<ManufactureRollbackData>()

    // 预览页
    lateinit var specInfo: SpecInfoBean
    var originalKey = ""
    var backNumber = 0
    /**
     * The default of -1 is sent as it is, inside a one-item list, by getAllBeauty.
     */
    var clothesId = "-1"
    var customText: String? = null
    var isIntensiveBeauty = false
    var deepBeautyTemplate: String? = null
    val allBeautyResult = MutableLiveData<AllBeautyResult>()

    fun getClothes() = launch {
        val bean = HttpProvider.httpService.clothesList().await()
        // A non-200 code keeps the old list and sets error to the server message, or to a stock
        // message when the server gives none.
        if (bean.code == 200) clothes.value = bean.result else error.value = bean.error ?: errorMsg[1]
    }

    fun getBeautyTemplate(key: String) = launch {
        val bean = HttpProvider.httpService.deepBeautyTemplate(pairsToRequestBody("key" to key))
        if (bean.code == 200) beautyTemplate.value = bean.result else error.value = bean.error ?: errorMsg[1]
    }

    fun getAllBeauty() = launch {
        // The reply is posted without checking its code, so observers receive failed replies as
        // well.
        allBeautyResult.value = HttpProvider.httpService.allDeepBeauty(
            pairsToRequestBody(
                "key" to originalKey,
                "spec_id" to specInfo.photo_params.spec_id,
                "clothes_id" to listOf(clothesId)
            )
        )
    }

    /**
     * 电子照流水号
     */
    suspend fun serialNumber(manufacture: ManufactureBean): String? = try {
        // Uses the correction key from the manufacture result when it is present, and otherwise
        // the original upload key.
        val bean = HttpProvider.httpService.serialNumber(
            pairsToRequestBody(
                "key" to (manufacture.correctionKey ?: originalKey),
                "spec_id" to specInfo.photo_params.spec_id,
                "back_number" to backNumber,
                "custom_text" to customText
            )
        )
        if (bean.code == 200) bean.serial_number else {
            error.value = bean.error ?: "订单生成失败"
            null
        }
    } catch (e: Exception) {
        // Any exception, including a network failure, becomes a stock error message and a null
        // result, so callers only need a null check.
        error.value = errorMsg[1]
        null
    }
}
