/*
 * Payment response carrying the order string sent by the server.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class AliPayBean(
    val order_string: String = ""
) : BaseCode()
