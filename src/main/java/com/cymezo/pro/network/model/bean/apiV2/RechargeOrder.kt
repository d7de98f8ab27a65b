/*
 * Response carrying the id of a recharge order, null by default.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class RechargeOrder(
    val order_id: String? = null
) : BaseCode()
