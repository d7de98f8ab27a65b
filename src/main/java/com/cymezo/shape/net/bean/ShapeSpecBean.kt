package com.cymezo.shape.net.bean

import java.io.Serializable

/**
 * 形象照规格，px_size 为 [宽, 高]
 */
data class ShapeSpecBean(
    val spec_id: Int,
    val name: String,
    val px_size: List<Int>
) : Serializable
