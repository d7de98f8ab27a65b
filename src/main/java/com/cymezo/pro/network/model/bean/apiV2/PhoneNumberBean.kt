/*
 * Response giving a phone number.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class PhoneNumberBean(
    val phone_number: String = ""
) : BaseCode()
