/*
 * Response for a modify-file order; result is null when the server sends none.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class ModifyFileOrder(
    val result: Result? = null
) : BaseCode() {
    /**
     * payment_state 1: already paid, 2: waiting for payment.
     */
    data class Result(
        val order_id: String = "",
        val payment_state: Int = 0
    ) : Serializable
}
