/*
 * Response holding a single URL.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class LinkBean(
    val url: String = ""
) : BaseCode()
