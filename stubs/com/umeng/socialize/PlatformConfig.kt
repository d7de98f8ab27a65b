/*
 * Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize, not served): keeps the
 * WeChat app id and secret it is given; nothing is sent anywhere.
 */
package com.umeng.socialize

object PlatformConfig {
    private var weixinId: String? = null
    private var weixinSecret: String? = null

    @JvmStatic
    fun setWeixin(id: String, secret: String) {
        weixinId = id
        weixinSecret = secret
    }
}
