package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

/**
 * A finished manufacture: one result image per background colour.
 */
data class ManufactureBean(
    val success: Boolean = false,
    val result: List<Result> = emptyList(),
    val beauty_intermediate_result: String = "",
    val deep_beauty_template: String? = null,
    var correctionKey: String? = null
) : BaseCode() {
    data class Result(
        val image_url: String = ""
    ) : Serializable
}
