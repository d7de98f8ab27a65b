/*
 * A response with the made image; ShapeImage is Serializable so ShapeEditActivity can receive it
 * as the "pic" extra.
 */
package com.cymezo.shape.net.bean

import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import java.io.Serializable

class RpShapeImage(val result: ShapeImage?) : BaseCode() {
    /**
     * key 为原图的 key，换规格或背景时用它重新制作
     */
    class ShapeImage(val key: String, val url: String) : Serializable
}
