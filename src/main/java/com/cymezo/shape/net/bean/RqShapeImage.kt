/*
 * The request for making a portrait; Gson writes specId and backgroundId under the snake_case
 * names given here.
 */
package com.cymezo.shape.net.bean

import com.google.gson.annotations.SerializedName

/**
 * 制作形象照：原图 key、规格和背景（为空时用默认背景）
 */
class RqShapeImage {
    var key: String = ""
    @SerializedName("spec_id")
    var specId: Int = 0
    @SerializedName("background_id")
    var backgroundId: Int? = null
}
