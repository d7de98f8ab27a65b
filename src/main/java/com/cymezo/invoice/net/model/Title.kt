/*
 * Response listing invoice titles. DataBean is Serializable so a title can travel as an intent
 * extra to the edit screen.
 */
package com.cymezo.invoice.net.model

import java.io.Serializable

class Title : BaseResponse() {
    var data: MutableList<DataBean>? = null

    class DataBean : Serializable {
        /**
         * The id sent in edit and issue requests.
         */
        var rise_id: Int = 0
        var rise_name: String? = null
        // 0 企业, 1 个人
        var rise_type: Int = 0
        var rise_key: String? = null
        var email: String? = null
        // 1 默认抬头
        var state: Int = 0
    }
}
