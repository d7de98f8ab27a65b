/*
 * Request body pairing a title's rise_id with the order ids to invoice.
 */
package com.cymezo.invoice.net.request

data class InvoiceBody(val rise_id: Int, val order_ids: List<String>)
