/*
 * Response grouping specs under named groups; each SpecInfo carries an id, a name, a print flag
 * and px_size and mm_size string lists. HomeActivity shows one tab per Group and lists that
 * group's specs.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class SpecsGroupBean(
    val result: List<Group> = emptyList()
) : BaseCode() {
    data class Group(
        val group_name: String = "",
        val specs: List<SpecInfo> = emptyList()
    ) : Serializable

    data class SpecInfo(
        val spec_id: Int = 0,
        val spec_name: String = "",
        val is_print: Boolean = false,
        val px_size: List<String> = emptyList(),
        val mm_size: List<String> = emptyList()
    ) : Serializable
}
