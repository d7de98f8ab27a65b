/*
 * Response listing review checks by type, name and description; result may be null.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class Examination(
    val result: List<Exam>? = null
) : BaseCode() {
    data class Exam(
        val review_type: String = "",
        val name: String = "",
        val description: String = ""
    ) : Serializable
}
