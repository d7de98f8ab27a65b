/*
 * A response holding the portrait spec list, with a nullable result.
 */
package com.cymezo.shape.net.bean

import com.cymezo.pro.network.model.bean.apiV2.BaseCode

class RpShapeSpec(val result: List<ShapeSpecBean>?) : BaseCode()
