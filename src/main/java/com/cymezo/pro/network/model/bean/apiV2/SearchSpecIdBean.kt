/*
 * Response holding a single spec result, which may be null.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class SearchSpecIdBean(
    val result: SpecInfoBean? = null
) : BaseCode()
