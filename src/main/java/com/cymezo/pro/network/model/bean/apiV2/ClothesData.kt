/*
 * A named group of clothes. Each value carries its clothes_key, its name and an image URL.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class ClothesData(
    val name: String = "",
    val value: List<ValueData> = emptyList()
) : Serializable {
    data class ValueData(
        val clothes_key: String = "",
        val name: String = "",
        val image_url: String = ""
    ) : Serializable
}
