package com.cymezo.pro

import com.cymezo.ProfessionalIDPhoto.DetectionApplication
import com.cymezo.ProfessionalIDPhoto.config.AppConfig
import com.tencent.mm.opensdk.openapi.IWXAPI

/** The one Application: DetectionApplication's set-up (analytics, WeChat, Fresco, image loader) runs in it. */
class ProApplication : DetectionApplication() {

    override fun onCreate() {
        instance = this
        AppConfig.FILE_PATH = filesDir.path
        super.onCreate()
    }

    companion object {
        private lateinit var instance: ProApplication

        @JvmStatic
        fun getInstance(): ProApplication = instance

        /** The WeChat API DetectionApplication registered. */
        val wxApi: IWXAPI
            get() = instance.wxApi
    }
}
