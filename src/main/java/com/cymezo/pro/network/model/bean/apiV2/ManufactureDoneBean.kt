/*
 * Response giving the serial number of a finished manufacture.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class ManufactureDoneBean(
    val serial_number: String = ""
) : BaseCode()
