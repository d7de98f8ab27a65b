/*
 * Response listing background colours as SpecColorBean; the list is empty by default.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class BackgroundColors(
    val colors: List<SpecColorBean> = emptyList()
) : BaseCode()
