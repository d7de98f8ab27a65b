/*
 * A response whose result is a nullable string, on top of BaseCode's status.
 */
package com.cymezo.shape.net.bean

import com.cymezo.pro.network.model.bean.apiV2.BaseCode

class RpShapeSerialNumber(val result: String?) : BaseCode()
