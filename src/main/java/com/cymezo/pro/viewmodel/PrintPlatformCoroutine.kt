/*
 * Requests print-platform details for an order and publishes a URL builder for them on the view
 * model's printPlatform LiveData. A reply code of 200 yields the builder, while any other code
 * sets the LiveData to null and shows the error in a toast.
 */
package com.cymezo.pro.viewmodel

import android.net.Uri

import app.shape.util.toRequestBody

import com.cymezo.pro.ProApplication
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.PlatformBean
import com.cymezo.pro.network.model.bean.apiV2.PlatformRequestBean
import com.cymezo.pro.util.ToastUtil

import retrofit2.await

internal suspend fun printPlatformCoroutine(serialNumber: String, backNumber: Int, model: OrderViewModel) {
    val requestBody = PlatformRequestBean().apply {
        serial_number = serialNumber
        back_number = backNumber
        is_fair = true
    }.toRequestBody()
    // await suspends until the call ends, and a network or non-2xx HTTP failure is thrown as an
    // exception, so neither branch below runs.
    val response: PlatformBean = HttpProvider.httpService.printPlatform(requestBody).await()
    if (response.code == 200) {
        val uri = Uri.parse("https://print.example/ipd/").buildUpon()
        uri.appendQueryParameter("image_url", response.image_url)
        uri.appendQueryParameter("spec_name", response.spec_name)
        uri.appendQueryParameter("sheets_number", response.unit_per_printing.toString())
        uri.appendQueryParameter("token", "Bearer ${AppSettings.printPlatformId}:${AppSettings.userKey}")
        // Both payment options are offered only when wxApi reports its app as installed.
        if (ProApplication.wxApi.isWXAppInstalled) {
            uri.appendQueryParameter("payment", "wechat,alipay")
        } else {
            uri.appendQueryParameter("payment", "alipay")
        }
        model.printPlatform.value = uri
    } else {
        model.printPlatform.value = null
        ToastUtil.showToast(response.error.toString())
    }
}
