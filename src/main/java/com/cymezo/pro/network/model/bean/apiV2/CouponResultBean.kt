package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

/**
 * Amounts are in cents, expired_time in seconds; state 0 means unused.
 */
data class CouponResultBean(
    val coupon_id: Int = 0,
    val coupon_name: String = "",
    val coupon_type: Int = 0,
    val coupon_amount: Int = 0,
    val expired_time: Long = 0,
    val state: Int = 0,
    val additional_parameters: AdditionalParameters = AdditionalParameters()
) : Serializable {
    /**
     * Extra coupon fields; coupon_note and coupon_extent may be null, while base_amount defaults
     * to 0.
     */
    data class AdditionalParameters(
        val base_amount: Int = 0,
        val coupon_note: String? = null,
        val coupon_extent: String? = null
    ) : Serializable
}
