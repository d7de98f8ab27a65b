package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

/**
 * Every answer of the API carries code (200 on success) and, on failure, error.
 */
open class BaseCode(
    var code: Int = 0,
    var error: String? = null
) : Serializable
