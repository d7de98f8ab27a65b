/*
 * Print-platform response: an image URL, an optional image key, a spec name and a count per
 * printing.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class PlatformBean(
    val image_url: String = "",
    val image_key: String? = null,
    val spec_name: String = "",
    val unit_per_printing: Int = 0
) : BaseCode()
