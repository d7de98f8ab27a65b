package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class RechargePrice(
    val paid_offer: List<PaidGroupBean>? = null
) : BaseCode() {
    /**
     * value is what the balance gains, price what is paid, both in cents.
     */
    data class PaidGroupBean(
        val activity: String = "",
        val name: String = "",
        val value: Int = 0,
        val price: Int = 0
    ) : Serializable
}
