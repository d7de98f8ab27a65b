package com.cymezo.pro.viewmodel

import android.net.Uri

import base.common.network.util.DensityUtils

import com.cymezo.pro.ProApplication
import com.cymezo.pro.config.AppConfig
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.PlatformBean
import com.cymezo.pro.network.model.bean.apiV2.PlatformRequestBean
import com.cymezo.pro.util.ToastUtil

import retrofit2.await

internal suspend fun printPlatformCoroutine(serialNumber: String, backNumber: Int, model: OrderViewModel) {
    val requestBody = DensityUtils.toJsonBody(PlatformRequestBean().apply {
        serial_number = serialNumber
        back_number = backNumber
        set_fair(true)
    })
    // await() throws on network or non-2xx HTTP failure, so the code check below only handles
    // errors reported in the body.
    val response: PlatformBean = HttpProvider.httpService.printPlatform(requestBody).await()
    if (response.code == 200) {
        val uri = Uri.parse("https://print.example/ipd/").buildUpon()
        uri.appendQueryParameter("image_url", response.image_url)
        uri.appendQueryParameter("spec_name", response.spec_name)
        uri.appendQueryParameter("sheets_number", response.unit_per_printing.toString())
        uri.appendQueryParameter("token", "Bearer ${AppConfig.printPlatformId}:${AppConfig.userKey}")
        // WeChat Pay is offered only when the WeChat app is installed; otherwise Alipay is the
        // only option.
        if (ProApplication.api.isWXAppInstalled) {
            uri.appendQueryParameter("payment", "wechat,alipay")
        } else {
            uri.appendQueryParameter("payment", "alipay")
        }
        model.printPlatform.value = uri
    } else {
        // A null value tells observers the request failed.
        model.printPlatform.value = null
        ToastUtil.showToast(response.error.toString())
    }
}
