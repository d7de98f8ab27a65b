package com.cymezo.invoice.net.model

/**
 * Shared response fields; isSuccess is true only for code 200.
 */
open class BaseResponse {
    var code: Int = 0
    var msg: String? = null

    val isSuccess: Boolean
        get() = code == 200
}
