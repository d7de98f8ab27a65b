/*
 * Response confirming an electronic-photo order with its id and fee.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class ConfirmElectronicOrderBean(
    val order_id: String = "",
    val fee: Int = 0
) : BaseCode()
