/*
 * Response carrying a task id and its key, both empty by default.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class Task(
    val task_id: String = "",
    val key: String = ""
) : BaseCode()
