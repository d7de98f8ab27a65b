package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class VerifyResult(
    val result: Result? = null
) : BaseCode() {
    /**
     * payment_state 1: already paid, otherwise fee (cents) is due.
     */
    data class Result(
        val order_id: String = "",
        val fee: Int = 0,
        val payment_state: Int = 0
    ) : Serializable
}
