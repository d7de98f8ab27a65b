package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

/**
 * One electronic-photo order; fee is in cents, url holds the photos, one per background
 * colour of spec_add_params; extraction_code fetches them on the web.
 */
data class InfoOrderEle(
    val order_id: String = "",
    val serial_number: String = "",
    val order_state: Boolean = false,
    val is_print: Boolean = false,
    val spec_id: Int = 0,
    val spec_name: String = "",
    val spec_add_params: SpecAddParams? = SpecAddParams(),
    val px_size: List<String> = emptyList(),
    val mm_size: List<String> = emptyList(),
    val fee: Int = 0,
    val url: List<String> = emptyList(),
    val back_number: Int = 0,
    val create_time: Long = 0,
    val extraction_code: String? = null
) : Serializable {
    data class SpecAddParams(
        val exp: String? = null,
        val background_color: List<SpecColorBean>? = null
    ) : Serializable
}
