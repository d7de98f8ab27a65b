/* Stand-in for the Umeng share SDK's SocializeConstants (com.umeng.socialize, not served): the app key. */
package com.umeng.socialize.common

object SocializeConstants {
    @JvmField
    var APPKEY: String? = null
}
