/*
 * Holds order list, order detail, email-send, delete and print-platform results in LiveData
 * fields, each created lazily by its factory object. Each field has a method that runs its work
 * through the base class launch. The list, detail and delete methods await a call on
 * HttpProvider.httpService and write the response into the field, replacing any earlier value.
 */
package com.cymezo.pro.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.OrderInfoEleBean
import com.cymezo.pro.network.model.bean.apiV2.OrderListInfoEleBean
import com.cymezo.pro.util.ToastUtil
import retrofit2.await

class OrderViewModel : BaseViewModel() {
    /**
     * The field is created on first access and stays without a value until getOrderList assigns a
     * response.
     */
    val orderList: MutableLiveData<OrderListInfoEleBean> by lazy(OrderListFactory)

    fun getOrderList() = launch(
        {
            // Assigning value rather than calling postValue means this block must run on the main
            // thread.
            orderList.value = HttpProvider.httpService.orderList().await()
        }
    )

    val orderInfoEleBean: MutableLiveData<OrderInfoEleBean> by lazy(OrderInfoEleBeanFactory)


    fun orderDetail(orderId: String) = launch(
        {
            orderInfoEleBean.value = HttpProvider.httpService.orderInfoEle(orderId).await()
        })

    val emailSendStatus: MutableLiveData<BaseCode> by lazy(EmailSendStatusFactory)

    /**
     * sendEmailCoroutine takes mail before fileName and mailName, unlike this signature; keep the
     * positions matched.
     */
    fun sendEmail(
        orderId: String,
        mail: String,
        mailName: String,
        fileName: String,
        content: String
    ) =
        launch(
            { sendEmailCoroutine(mail, fileName, mailName, content, this, orderId) }
        )

    val deleteStatus: MutableLiveData<BaseCode> by lazy(DeleteStatusFactory)

    fun delOrder(orderId: String) = launch(
        {
            deleteStatus.value = HttpProvider.httpService.deleteOrderEle(orderId).await()
        },
        {
            // Launch's second block resets the status to null, so observers don't keep an earlier
            // BaseCode.
            deleteStatus.value = null
        })


    val printPlatform: MutableLiveData<Uri.Builder> by lazy(PrintPlatformLiveDataInit)

    fun printPlatform(serialNumber: String, backNumber: Int, context: Context) =
        launch(
            { printPlatformCoroutine(serialNumber, backNumber, this) }, {
                // Nulling the builder comes before the toast that shows the failure text.
                printPlatform.value = null
                ToastUtil.showToast("冲印订单生成失败：$it")
            }
        )
}
