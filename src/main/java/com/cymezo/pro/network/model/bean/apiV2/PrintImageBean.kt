/*
 * Print details: serial number, name, phone and number of copies, one by default.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class PrintImageBean(
    val serialNumber: String? = null,
    val name: String = "",
    val phone: String = "",
    val printNumber: Int = 1
)
