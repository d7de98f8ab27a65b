/*
 * Response carrying a user id and a user key, both empty by default.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class UserIDBean(
    val user_id: String = "",
    val user_key: String = ""
) : BaseCode()
