/*
 * Response wrapping a list of electronic-photo orders; the list may be null.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class OrderListInfoEleBean(
    val order_list_final_ordered: List<InfoOrderEle>? = null
) : BaseCode()
