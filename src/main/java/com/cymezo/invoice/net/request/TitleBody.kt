/*
 * Request body for adding or editing a title: rise_key is null for personal titles, and state 1
 * marks the default.
 */
package com.cymezo.invoice.net.request

data class TitleBody(
    val rise_name: String,
    val rise_type: Int,
    val rise_key: String?,
    val email: String?,
    val state: Int
)
