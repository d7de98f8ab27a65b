/*
 * Turns an Alipay result map into either an order confirmation or a payment error on the pay
 * activity.
 */
package com.cymezo.pro.view.activity

import kotlinx.coroutines.CoroutineScope

internal class AliPayResultCoroutine(val result: Map<String, String>, val activity: PayActivity) {

    // Alipay reports a completed payment with resultStatus "9000"
    suspend operator fun invoke(scope: CoroutineScope) {
        // A missing resultStatus key gives null, which fails the comparison and is treated as not
        // paid.
        val resultStatus = result["resultStatus"]
        val isPaySuccess: Boolean = "9000" == resultStatus

        if (isPaySuccess) {
            this.activity.confirmOrder()
        }

        if (!isPaySuccess) {
            activity.onPayError("取消了付款")
        }
    }

}
