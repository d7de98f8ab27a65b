/*
 * Response with the fields a WeChat payment request needs; the JSON key package maps to
 * packageValue because package is a Kotlin keyword.
 */
package com.cymezo.pro.network.model.bean.apiV2

import com.google.gson.annotations.SerializedName

data class WechatPayBean(
    val appid: String = "",
    val partnerid: String = "",
    val prepayid: String = "",
    val noncestr: String = "",
    val timestamp: String = "",
    @SerializedName("package")
    val packageValue: String = "",
    val sign: String = ""
) : BaseCode()
