/* Stand-in for the Umeng share SDK's Config (com.umeng.socialize, not served): its debug switch. */
package com.umeng.socialize

object Config {
    @JvmField
    var DEBUG = false
}
