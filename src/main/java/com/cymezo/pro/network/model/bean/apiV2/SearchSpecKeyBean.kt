/*
 * Response holding a possibly null list of matching spec results.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class SearchSpecKeyBean(
    val result: List<SpecInfoBean>? = null
) : BaseCode()
