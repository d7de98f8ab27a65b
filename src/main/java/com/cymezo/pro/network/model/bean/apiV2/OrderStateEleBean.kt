/*
 * Response giving an order's state as a boolean flag.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class OrderStateEleBean(
    val order_state: Boolean = false
) : BaseCode()
