/*
 * Print request body: serial number, back count, beauty flag, consignee details and copies.
 * print_number starts at 1.
 */
package com.cymezo.pro.network.model.bean.apiV2

class PlatformRequestBean {
    var serial_number: String? = null
    var back_number: Int = 0
    var is_fair: Boolean = false
    var consignee_name: String? = null
    var consignee_phone: String? = null
    var print_number: Int = 1
}
