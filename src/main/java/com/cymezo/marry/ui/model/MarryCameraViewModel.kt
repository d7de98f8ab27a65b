/*
 * Submits a manufacture for an uploaded image key and polls the task until images appear.
 * manufacture posts either the finished bean to taskResult or a message to error.
 */
package com.cymezo.marry.ui.model

import androidx.lifecycle.MutableLiveData
import app.shape.util.toRequestBody
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.pro.viewmodel.BaseViewModel
import kotlinx.coroutines.delay
import retrofit2.await

/**
 * 结婚照：上传原图（BaseViewModel.upImage）后提交制作任务并轮询结果
 */
class MarryCameraViewModel : BaseViewModel() {
    companion object {
        // 规格库中的“结婚照”
        const val MARRY_SPEC_ID = 10
    }

    /**
     * Set before polling starts, so it keeps the task id even when polling later fails or times
     * out.
     */
    var taskId: String? = null

    val taskResult = MutableLiveData<ManufactureBean?>()

    fun manufacture(key: String) = launch {
        val task = HttpProvider.httpService.pollingManufacture(
            ManufactureRequestBean(spec_id = MARRY_SPEC_ID, key = key).toRequestBody()
        ).await()
        if (task.code != 200) {
            error.value = task.error ?: "制作失败，请稍后重试"
            return@launch
        }
        taskId = task.task_id
        // 每秒查询一次，最多 30 次
        for (i in 1..30) {
            val bean = HttpProvider.httpService.taskResult(task.task_id).await()
            // Any poll that does not return code 200 ends the loop at once, with no retry.
            if (bean.code != 200) {
                error.value = bean.error ?: "制作失败，请稍后重试"
                return@launch
            }
            if (bean.result.isNotEmpty()) {
                taskResult.value = bean
                return@launch
            }
            delay(1000)
        }
        // Reached only after all 30 polls came back with an empty result.
        error.value = "制作超时，请重试"
    }
}
