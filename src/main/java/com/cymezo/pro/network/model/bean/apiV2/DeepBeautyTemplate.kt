/*
 * Response listing deep-beauty templates, each with its template key, name and image URL.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class DeepBeautyTemplate(
    val result: List<Template> = emptyList()
) : BaseCode() {
    data class Template(
        val template: String = "",
        val name: String = "",
        val image_url: String = ""
    ) : Serializable
}
