/*
 * Response giving the URL of the image after its background is changed.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class ChangeBackgroundResult(
    val image_url: String = ""
) : BaseCode()
