package com.cymezo.pro.network.model.bean.apiV2

/**
 * A fresh FairLevel from its default arguments on each call.
 */
fun getEmptyFairLevel(): FairLevel = FairLevel()

/**
 * Body of the manufacture request; a data class, so equal requests share one cache entry.
 */
data class ManufactureRequestBean(
    val spec_id: Int? = null,
    val key: String = "",
    val fair_level: FairLevel? = null,
    val clothes_id: List<String> = listOf("-1"),
    val need_resize: Boolean = false,
    val custom_spec_info: CustomSpecInfo? = null,
    val deep_beauty_template: String? = null,
    val doRotate: Int = 0
)
