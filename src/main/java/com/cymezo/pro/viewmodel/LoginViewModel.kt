/*
 * Sends phone login codes and logs in by phone code or WeChat code, posting each server reply into
 * LiveData for the screen to observe.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import app.shape.util.pairsToRequestBody
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.BindResult
import retrofit2.await

class LoginViewModel : BaseViewModel() {

    val sendCodeResult = MutableLiveData<BaseCode?>()
    val bindResult = MutableLiveData<BindResult?>()

    fun sendCode(phone: String) = launch {
        sendCodeResult.value = HttpProvider.httpService.sendCode(pairsToRequestBody("phone" to phone)).await()
    }

    /**
     * Phone and WeChat logins both write bindResult, so an observer can't tell which call produced
     * a value.
     */
    fun bindPhone(phone: String, code: String) = launch {
        bindResult.value = HttpProvider.httpService.phoneLogin(pairsToRequestBody("phone" to phone, "code" to code)).await()
    }

    fun bindWechat(code: String) = launch {
        bindResult.value = HttpProvider.httpService.weChatLogin(pairsToRequestBody("code" to code)).await()
    }
}
