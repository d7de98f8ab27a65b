/*
 * Response giving a print platform key.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class PrintPlatformKey(
    val key: String = ""
) : BaseCode()
