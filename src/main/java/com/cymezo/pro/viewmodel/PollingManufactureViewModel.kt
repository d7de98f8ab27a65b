/*
 * Submits a manufacture request, then polls the task's result up to 30 times, one second apart,
 * and caches each result it gets in an LRU cache keyed by the request bean. The shared cache
 * outlives each view model instance. With sync false, outcomes are posted to the result and error
 * LiveData. With sync true, they are only returned to the caller. The callbacks and the polling
 * loop share the isFinished flag and the list of calls, which stops further queries.
 */
package com.cymezo.pro.viewmodel

import androidx.collection.LruCache
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.shape.util.toRequestBody
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.CustomSpecInfo
import com.cymezo.pro.network.model.bean.apiV2.FairLevel
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.pro.network.model.bean.apiV2.Task
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import retrofit2.Call
import retrofit2.await

open class PollingManufactureViewModel : BaseViewModel() {
    companion object {
        private const val TAG = "PollingManufactureViewM"

        /**
         * Holds at most 10 results and is shared by every instance. A lookup hits only when the
         * request bean equals one stored earlier.
         */
        val manufactureCache =
            LruCache<ManufactureRequestBean, ManufactureBean>(10)
    }

    val result = MutableLiveData<ManufactureBean>()

    /**
     * Returns null if no result arrives within 30 queries. sync receives the caller's sync
     * flag.
     */
    private suspend fun polling(task: Task, sync: Boolean): ManufactureBean? {
        // Clearing the list after cancelling means a later call on the same list does nothing.
        fun cancelPolling(list: MutableList<Call<*>>) {
            // 取消正在轮询的网络请求
            list.forEach { it.run { if (!isCanceled) cancel() } }
            // 不重复取消
            list.clear()
        }

        // Collects every call enqueued during this polling run so they can be cancelled together.
        val list = mutableListOf<Call<*>>()

        // The callbacks set this flag and the loop reads it before each new query, so it ends the
        // loop.
        var isFinished = false
        var manufactureBean: ManufactureBean? = null

        // 轮询结果，最多 30 次
        for (i in 1..30) {
            if (isFinished) {
                break
            }
            Log.d(TAG, "polling: 第 $i 次查询结果")

            // 查询结果
            val call = HttpProvider.httpService.taskResult(task.task_id)
            list += call
            call.enqueue(object : MyCallback() {
                override fun onPollingFinished(
                    success: Boolean, bean: ManufactureBean?,
                    url: String?,
                    errorMessage: String?
                ) {
                    // 如果已经取消，不再处理回调
                    if (isFinished) {
                        return
                    }

                    // A successful reply with a null bean means the result is not ready yet, so
                    // polling continues.
                    if (success) {
                        if (bean != null) {
                            isFinished = true
                            manufactureBean = bean.apply {
                                correctionKey = task.key
                            }
                            if (sync) {
                                // 取消正在轮询的网络请求
                                cancelPolling(list)
                            }
                        }
                    } else {
                        // A failure ends the polling as well, so it is reported once.
                        isFinished = true
                        // With sync true, the server's message is used and the generic text only
                        // when it is null. With sync false, the timeout text is always used.
                        val msg = if (sync) {
                            errorMessage ?: "制作失败，请稍后重试"
                        } else {
                            "制作超时，请重试"
                        }
                        this@PollingManufactureViewModel.error.setValue(msg)
                        cancelPolling(list)
                    }
                }
            })

            // 结果尚未出来，等待 1 秒再查一次
            if (!isFinished) {
                delay(1000)
            }
        }

        Log.d(TAG, "polling: manufactureBean.deep_beauty_template=${manufactureBean?.deep_beauty_template}")
        // Null means no successful bean arrived, because all 30 rounds ran out or a callback
        // reported failure.
        return manufactureBean
    }

    /**
     * 创建制作任务，返回 Job
     */
    fun createManufactureTask(
            spec_id: Int?,//传肯定
            key: String,//传肯定
            clothes_id: String? = null,
            need_resize: Boolean = false,
            fair_level: FairLevel?,//传肯定
            customSpecInfo: CustomSpecInfo? = null,
            deep_beauty_template: String? = null
    ): Job = launch {
        // Passes sync as false, so errors and results are reported through error and result.
        syncManufactureTask(
            spec_id,
            key,
            clothes_id,
            need_resize,
            fair_level,
            customSpecInfo,
            deep_beauty_template,
            false
        )
    }

    /**
     * 创建制作任务
     */
    suspend fun syncManufactureTask(
        spec_id: Int? = 0,
        key: String = "",
        clothes_id: String? = null,
        need_resize: Boolean = false,
        fair_level: FairLevel?,
        customSpecInfo: CustomSpecInfo? = null,
        deep_beauty_template: String? = null,
        sync: Boolean = true
    ): ManufactureBean? {
        // A null clothes_id becomes the single entry "-1". doRotate is 1 only when fair_level is
        // null: fair_level null gives 1, any FairLevel gives 0.
        val requestBean = ManufactureRequestBean(
            spec_id = spec_id,
            key = key,
            fair_level = fair_level,
            clothes_id = if (clothes_id != null) {
                listOf(clothes_id)
            } else {
                listOf("-1")
            },
            need_resize = need_resize,
            custom_spec_info = customSpecInfo,
            deep_beauty_template = deep_beauty_template,
            doRotate = if (null == fair_level) 1 else 0
        )
        // A cached result skips the network entirely. It is still posted to result when sync is
        // false.
        manufactureCache[requestBean]?.let {
            if (!sync) {
                result.setValue(it)
            }
            return it
        }
        try {
            // do net polling
            val call =
                HttpProvider.httpService.pollingManufacture(requestBean.toRequestBody())
            // Retrofit's await throws for an unsuccessful HTTP response, and the catch below turns
            // that into the generic failure message.
            val task = call.await()
            // The code checked here is the field in the response body, separate from the HTTP
            // status.
            if (task.code != 200) {
                if (!sync) {
                    error.setValue(task.error ?: "制作失败，请稍后重试")
                }
                return null
            }
            val manufactureBean = polling(task, sync)
            if (manufactureBean != null) {
                // Only non-null results are cached, so a failed or timed-out request is sent to
                // the server again next time.
                manufactureCache.put(requestBean, manufactureBean)
                if (!sync) {
                    result.setValue(manufactureBean)
                }
            } else {
                if (!sync) {
                    error.setValue("制作超时，请重试")
                }
            }
            return manufactureBean
        } catch (e: Exception) {
            // A cancelled job stops quietly.
            if (e is CancellationException) throw e
            if (!sync) {
                error.setValue("制作失败，请稍后重试")
            }
            return null
        }
    }
}
