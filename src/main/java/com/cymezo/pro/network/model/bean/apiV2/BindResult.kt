/*
 * Account-binding response giving the bound user's id and user key; both default to empty strings.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class BindResult(
    val bind_user_info: BindUserInfo = BindUserInfo()
) : BaseCode() {
    data class BindUserInfo(
        val user_id: String = "",
        val user_key: String = ""
    ) : Serializable
}
