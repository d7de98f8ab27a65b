/*
 * Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize, not served): takes the
 * WeChat app id and secret it is given; nothing is sent anywhere.
 */
package com.umeng.socialize

object PlatformConfig {
    @JvmStatic
    fun setWeixin(id: String, secret: String) {
    }
}
