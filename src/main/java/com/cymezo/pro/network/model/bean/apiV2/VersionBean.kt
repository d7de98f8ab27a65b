/*
 * Response describing an app version: its code, its name and a download url.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class VersionBean(
    val version_code: Int = 0,
    val version_name: String = "",
    val download_url: String = ""
) : BaseCode()
