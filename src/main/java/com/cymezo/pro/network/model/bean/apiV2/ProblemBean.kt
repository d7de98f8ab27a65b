/*
 * Response holding question-and-answer pairs; the list and both strings default to empty.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class ProblemBean(
    val result: List<Problem> = emptyList()
) : BaseCode() {
    data class Problem(
        val question: String = "",
        val answer: String = ""
    ) : Serializable
}
