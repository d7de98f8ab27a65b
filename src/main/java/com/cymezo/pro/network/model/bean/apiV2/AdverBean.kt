/*
 * Response listing ads. result may be null, and link_url is null for an ad without a link.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class AdverBean(
    val result: List<Adver>? = null
) : BaseCode() {
    data class Adver(
        val title: String = "",
        val image_url: String = "",
        val link_url: String? = null
    ) : Serializable
}
