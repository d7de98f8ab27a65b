/*
 * Routes a primary-button click by order_state: when true it shows the save dialog for the order,
 * otherwise it cancels the order.
 */
package com.cymezo.pro.view.activity

import android.view.View
import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import com.cymezo.pro.util.NoMultiClickListener

class OrderStatePrimaryClickListener(
    private val orderInfo: InfoOrderEle,
    private val activity: OrderDetailsActivity,
) : NoMultiClickListener() {
    override fun onNoMultiClick(v: View) {
        if (orderInfo.order_state) {
            activity.saveDialog(orderInfo)
        } else {
            activity.cancelOrder()
        }
    }
}
