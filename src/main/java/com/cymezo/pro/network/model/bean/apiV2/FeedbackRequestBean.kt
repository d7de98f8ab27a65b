/*
 * Body of a feedback form: content, type, device model and system version, an uploaded image key
 * and a contact.
 */
package com.cymezo.pro.network.model.bean.apiV2

data class FeedbackRequestBean(
    var content: String = "",
    var feed_type: Int = 0,
    var device_model: String = "",
    var system_version: String = "",
    var image_key: String = "",
    var user_contact: String = ""
)
