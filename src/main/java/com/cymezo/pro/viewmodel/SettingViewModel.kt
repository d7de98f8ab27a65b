package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.config.AppConfig
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.util.AppSettings

class SettingViewModel : BaseViewModel() {

    val initializerDone = MutableLiveData<Any>()

    fun logout() = launch {
        AppSettings.userKey = ""
        // If this request throws, the user key stays empty while the old user id and login flag
        // remain.
        val userIdBean = HttpProvider.httpService.userID()
        AppSettings.userId = userIdBean.user_id
        AppSettings.userKey = userIdBean.user_key
        AppSettings.isLogin = false
        initializerDone.postValue(0)
    }
}
