/* Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize, not served): one instance per app. */
package com.umeng.socialize

import android.content.Context

class UMShareAPI private constructor() {
    companion object {
        private var instance: UMShareAPI? = null

        @JvmStatic
        @Synchronized
        fun get(context: Context): UMShareAPI =
            instance ?: UMShareAPI().also { instance = it }
    }
}
