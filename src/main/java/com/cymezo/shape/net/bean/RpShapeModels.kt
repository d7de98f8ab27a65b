/*
 * A response holding the portrait template groups, with a nullable result.
 */
package com.cymezo.shape.net.bean

import com.cymezo.pro.network.model.bean.apiV2.BaseCode

class RpShapeModels(val result: List<ShapeModelBean>?) : BaseCode()
