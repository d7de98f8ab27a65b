/*
 * Holds a chosen clothes item and a deep-beauty template; either may be null.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class ManufactureRollbackData(
    var clothe: ClothesData.ValueData? = null,
    var deepBeautyTemplate: DeepBeautyTemplate.Template? = null
)
