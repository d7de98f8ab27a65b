/*
 * Sends a file-size change for an order key and publishes the server's ModifyFileOrder reply
 * through order for observers.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import app.shape.util.pairsToRequestBody
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.ModifyFileOrder

class ChangeFileSizeViewModel : CameraViewModel() {
    val order = MutableLiveData<ModifyFileOrder>()

    /**
     * Null entries in fileSize are passed as-is, always together with server_control_file_size set
     * to true.
     */
    fun modify(key: String, fileSize: List<Long?>) =
        launch {
            order.postValue(
                HttpProvider.httpService.modifyFileOrder(
                    pairsToRequestBody(
                        "key" to key,
                        "file_size" to fileSize,
                        "server_control_file_size" to true
                    )
                )
            )
        }

}
