/*
 * Response to adding a title; data holds a title record when the server sends one.
 */
package com.cymezo.invoice.net.model

class AddTitleResult : BaseResponse() {
    var data: Title.DataBean? = null
}
