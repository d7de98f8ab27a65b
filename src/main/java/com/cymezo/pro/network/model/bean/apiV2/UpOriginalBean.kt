/*
 * Response carrying a url and a key, both empty by default.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class UpOriginalBean(
    val url: String = "",
    val key: String = ""
) : BaseCode()
