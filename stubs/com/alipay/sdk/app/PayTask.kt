/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app): a billing service that can't be reached here.
 * payV2 never pays: it always answers as if the user had cancelled (resultStatus 6001).
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
}
