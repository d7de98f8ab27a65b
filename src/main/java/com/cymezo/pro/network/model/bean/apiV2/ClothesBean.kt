/*
 * Response listing groups of clothes, each one a ClothesData.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class ClothesBean(
    val result: List<ClothesData> = emptyList()
) : BaseCode()
