/*
 * Response with the user's id, an optional phone, the balance in cents and whether an account is
 * bound; result may be null.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class UserInfo(
    val result: Info? = null
) : BaseCode() {
    /**
     * balance is in cents.
     */
    data class Info(
        val user_id: String = "",
        val phone: String? = null,
        val balance: Int = 0,
        val whether_bind_account: Boolean = false
    ) : Serializable
}
