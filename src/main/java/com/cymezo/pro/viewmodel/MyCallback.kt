package com.cymezo.pro.viewmodel

import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One polling answer: success with a bean means done, success without one means still running.
 */
abstract class MyCallback : Callback<ManufactureBean> {

    abstract fun onPollingFinished(
        success: Boolean, bean: ManufactureBean?,
        url: String?,
        errorMessage: String?
    )

    override fun onResponse(call: Call<ManufactureBean>, response: Response<ManufactureBean>) {
        val bean = response.body()
        when {
            bean == null -> onPollingFinished(false, null, null, null)
            bean.success -> onPollingFinished(true, bean, bean.result.firstOrNull()?.image_url, null)
            bean.code == 200 -> onPollingFinished(true, null, null, null)
            else -> onPollingFinished(false, null, null, bean.error)
        }
    }

    override fun onFailure(call: Call<ManufactureBean>, t: Throwable) {
        // Calls cancelled by the poller report nothing.
        if (call.isCanceled) return
        onPollingFinished(false, null, null, null)
    }
}
