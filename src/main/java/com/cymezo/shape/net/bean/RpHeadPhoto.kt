/*
 * A response whose nullable string result sits beside BaseCode's status.
 */
package com.cymezo.shape.net.bean

import com.cymezo.pro.network.model.bean.apiV2.BaseCode

class RpHeadPhoto(val result: String?) : BaseCode()
