package com.cymezo.pro.network.model.bean.apiV2

/**
 * 客户端设置：价格（分）、全部精修折扣、打印平台、线上美颜版本、默认美颜等级。
 * 字段名即 AppSettings 存储用的键。
 */
data class AppSwitchBean(
    val ele_price: Int = 0,
    val change_clothe_price: Int = 0,
    val intensive_beauty_price: Int = 0,
    val change_clothe_intensive_beauty_price: Int = 0,
    val intensive_beauty_all_price: Int = 0,
    val intensive_beauty_all_clothe_price: Int = 0,
    val intensive_beauty_all_discount: Int = 100,
    val modify_file_price: Int = 0,
    val print_platform_id: Int = 0,
    val server_beauty_version: Int = 0,
    val default_beauty_level: FairLevel = FairLevel()
) : BaseCode()
