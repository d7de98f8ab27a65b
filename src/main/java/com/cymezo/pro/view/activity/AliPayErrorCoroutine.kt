/*
 * Reports an Alipay component failure to the pay activity as a payment error.
 */
package com.cymezo.pro.view.activity

import kotlinx.coroutines.CoroutineScope

internal class AliPayErrorCoroutine(val activity: PayActivity) {

    suspend operator fun invoke(scope: CoroutineScope) {
        activity.onPayError("支付宝组件异常")
    }

}
