/*
 * Spec entry with photo parameters, a hot flag and a mutable isCustom flag.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

data class SpecInfoBean(
    val photo_params: PhotoParams = PhotoParams(),
    val hot_icon: Boolean = false,
    var isCustom: Boolean = false
) : Serializable
