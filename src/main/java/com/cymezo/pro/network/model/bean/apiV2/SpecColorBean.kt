package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

/**
 * A background, from start_color at the top to enc_color at the bottom (0xRRGGBB); -1 is transparent.
 */
data class SpecColorBean(
    val start_color: Int = 0xFFFFFF,
    val enc_color: Int = 0xFFFFFF,
    val color_name: String? = null
) : Serializable
