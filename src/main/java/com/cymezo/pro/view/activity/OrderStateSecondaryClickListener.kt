/*
 * Routes a secondary-button click by order_state: when true it sends the order to printing,
 * otherwise it starts payment through ele2Pay; the flag is read at click time.
 */
package com.cymezo.pro.view.activity

import android.view.View
import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import com.cymezo.pro.util.NoMultiClickListener

class OrderStateSecondaryClickListener(
    private val orderInfo: InfoOrderEle,
    private val activity: OrderDetailsActivity,
) : NoMultiClickListener() {
    override fun onNoMultiClick(v: View) {
        if (orderInfo.order_state) {
            activity.goPrint(orderInfo)
        } else {
            activity.ele2Pay(orderInfo)
        }
    }
}
