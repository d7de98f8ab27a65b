/*
 * Response wrapping one electronic-photo order, or null.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class OrderInfoEleBean(
    val result: InfoOrderEle? = null
) : BaseCode()
