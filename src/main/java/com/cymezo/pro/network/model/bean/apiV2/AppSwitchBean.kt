package com.cymezo.pro.network.model.bean.apiV2

data class AppSwitchBean(
    val result: Map<String, Boolean>? = null
) : BaseCode()
