/*
 * Response listing the orders shown for invoicing. fee is in cents, and order_id is the key used
 * to choose orders.
 */
package com.cymezo.invoice.net.model

class Order : BaseResponse() {
    var data: MutableList<DataBean>? = null

    class DataBean {
        var order_id: String = ""
        var name: String? = null
        var fee: Int = 0
        var create_time: Long = 0
    }
}
