/*
 * A list of invoices that reuses Invoice.DataBean for each entry; data may be null.
 */
package com.cymezo.invoice.net.model

class InvoiceRecord : BaseResponse() {
    var data: MutableList<Invoice.DataBean>? = null
}
