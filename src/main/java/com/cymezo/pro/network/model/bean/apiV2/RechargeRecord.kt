/*
 * Response listing recharge records, each with order id, name, value, paid fee, payment state and
 * creation time; result may be null.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class RechargeRecord(
    val result: List<Record>? = null
) : BaseCode() {
    /**
     * state 0: unpaid, 1: paid.
     */
    data class Record(
        val order_id: String = "",
        val name: String = "",
        val value: Int = 0,
        val pay_fee: Int = 0,
        val state: Int = 0,
        val create_time: Long = 0
    ) : Serializable
}
