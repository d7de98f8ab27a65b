/*
 * Response listing spec names as plain strings; result may be null.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class HotSpecsBean(
    val result: List<String>? = null
) : BaseCode()
