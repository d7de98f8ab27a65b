/*
 * Response for one invoice. Its DataBean is also the entry type of InvoiceRecord, and fee is in
 * cents.
 */
package com.cymezo.invoice.net.model

class Invoice : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        var invoice_id: String = ""
        var rise_name: String? = null
        var rise_key: String? = null
        var fee: Int = 0
        var email: String? = null
        // 0 开票中, 1 开票成功, 2 开票失败
        var state: Int = 0
        var remark: String? = null
        var create_time: Long = 0
        var orders: List<String>? = null
    }
}
