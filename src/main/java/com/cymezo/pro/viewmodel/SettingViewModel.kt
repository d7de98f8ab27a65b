/*
 * Keeps AppSettings in step with the server: logout swaps the stored credentials for a fresh user
 * id and key, and loadSettings copies the client prices and switches into AppSettings.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.config.AppConfig
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.util.AppSettings

class SettingViewModel : BaseViewModel() {

    val initializerDone = MutableLiveData<Any>()

    fun logout() = launch {
        // The key is blanked before the request, so if userID fails the old key is not left
        // behind.
        AppSettings.userKey = ""
        val userIdBean = HttpProvider.httpService.userID()
        AppSettings.userId = userIdBean.user_id
        AppSettings.userKey = userIdBean.user_key
        AppSettings.isLogin = false
        // This is posted only after all four AppSettings writes, so observers see the finished
        // logged-out state.
        initializerDone.postValue(0)
    }

    /**
     * 启动时取一次客户端设置，存入 AppSettings
     */
    fun loadSettings() = launch {
        // No AppSettings field is written until appSwitch returns, so a failed request leaves
        // every earlier value untouched.
        val settings = HttpProvider.httpService.appSwitch()
        AppSettings.elePrice = settings.ele_price
        AppSettings.changeClothePrice = settings.change_clothe_price
        AppSettings.intensiveBeautyPrice = settings.intensive_beauty_price
        AppSettings.changeClotheIntensiveBeautyPrice = settings.change_clothe_intensive_beauty_price
        AppSettings.intensiveBeautyAllPrice = settings.intensive_beauty_all_price
        AppSettings.intensiveBeautyAllClothePrice = settings.intensive_beauty_all_clothe_price
        AppSettings.intensiveBeautyAllDiscount = settings.intensive_beauty_all_discount
        AppSettings.modifyFilePrice = settings.modify_file_price
        AppSettings.printPlatformId = settings.print_platform_id
        AppSettings.serverBeautyVersion = settings.server_beauty_version
        AppSettings.defaultBeautyLevel = settings.default_beauty_level
    }
}
