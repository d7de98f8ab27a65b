/*
 * A custom photo spec. file_size entries may be null, format defaults to jpg and ppi to 300.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class CustomSpecInfo(
    val file_size: List<Int?> = emptyList(),
    val format: String = "jpg",
    val name: String = "",
    val ppi: Int = 300,
    val px_size: List<Int> = emptyList(),
    val background_colors: List<SpecColorBean> = emptyList()
) : Serializable
