/*
 * Response with one image per beauty result; deep_beauty_template defaults to "-1".
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class AllBeautyResult(
    val success: Boolean = false,
    val result: List<Result> = emptyList()
) : BaseCode() {
    data class Result(
        val deep_beauty_template: String = "-1",
        val image_url: String = ""
    ) : Serializable
}
