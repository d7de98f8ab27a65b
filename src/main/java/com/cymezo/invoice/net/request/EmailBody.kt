/*
 * Request body carrying only an email address.
 */
package com.cymezo.invoice.net.request

data class EmailBody(val email: String)
