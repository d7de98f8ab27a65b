/*
 * Upload response giving a list of URLs and one key.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class MultiUpOriginalBean(
    val urls: List<String> = emptyList(),
    val key: String = ""
) : BaseCode()
