/*
 * Asks the server to email a file for the order given by serialNumber, and stores the awaited
 * reply directly in the view model's emailSendStatus LiveData.
 */
package com.cymezo.pro.viewmodel

import com.google.gson.JsonObject
import com.cymezo.pro.network.HttpProvider

import app.shape.util.toRequestBody

import retrofit2.await

internal suspend fun sendEmailCoroutine(
    email: String,
    filename: String,
    title: String,
    content: String,
    model: OrderViewModel,
    serialNumber: String
) {

    model.emailSendStatus.value =
        HttpProvider.httpService.email(serialNumber, JsonObject().apply {
            // is_print is always sent as false here, and title and content are nested under
            // custom_data.
            addProperty("is_print", false)
            addProperty("user_email", email)
            addProperty("filename", filename)
            add("custom_data", JsonObject().apply {
                addProperty("title", title)
                addProperty("content", content)
            })
        }.toRequestBody()).await()
}
