/*
 * Runs the payment and recharge requests behind the pay screens and hands each server response to
 * the UI through LiveData. Every public method starts a coroutine with launch, awaits a Retrofit
 * call on HttpProvider.httpService and posts the parsed body to its own LiveData. The recharge
 * methods first resolve an order id, either one the caller passes or one created by
 * getRechargeOrder. getRechargeOrder caches that id in rechargeOrderId, so later recharges reuse
 * the same order.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import app.shape.util.toRequestBody
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.AliPayBean
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.pro.network.model.bean.apiV2.OrderStateEleBean
import com.cymezo.pro.network.model.bean.apiV2.RechargeOrder
import com.cymezo.pro.network.model.bean.apiV2.WechatPayBean
import com.cymezo.pro.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.await

class PayViewModel : BaseViewModel() {

    /**
     * Set only by getRechargeOrder after a successful create; nothing in this class clears it, so
     * it lives as long as the view model.
     */
    var rechargeOrderId: String? = null

    val confirmElectronicOrderBean = MutableLiveData<ConfirmElectronicOrderBean>()
    val balancePayResult = MutableLiveData<BaseCode>()
    val orderStateEleBean = MutableLiveData<OrderStateEleBean>()
    /**
     * Carries results for calls made with a non-zero flag, so a repeat status check can be
     * observed apart from the first.
     */
    val orderStateEleBeanAgain = MutableLiveData<OrderStateEleBean>()
    val aliPayBean = MutableLiveData<AliPayBean>()
    val wechatPayBean = MutableLiveData<WechatPayBean>()

    fun confirmEleOrder(
        serialNumber: String,
        backNumber: Int,
        coupon_id: Int?,
        changeClothes: Boolean,
        isFair: Boolean = false,
        isInsuranceService: Boolean = false,
        isShare: Boolean = false,
        intensive_beauty: Boolean = false,
        intensive_beauty_all: Int = 0,
        deep_beauty_template_list: List<String>? = null,
    ) = launch {
        val json = JSONObject().apply {
            put("serial_number", serialNumber)
            put("is_fair", isFair)
            put("back_number", backNumber)
            // With Android's org.json, putting a null value removes the key, so a null coupon_id
            // is left out of the body.
            put("coupon_id", coupon_id)
            put("change_clothes", changeClothes)
            put("insurance_service", isInsuranceService)
            put("is_share", isShare)
            put("intensive_beauty", intensive_beauty)
            put("intensive_beauty_all", intensive_beauty_all)
            // A null template list is still sent, as an empty array.
            put("deep_beauty_template_list", JSONArray().also {
                deep_beauty_template_list?.forEach { item ->
                    it.put(item)
                }
            })
        }
        // No try/catch here, so a failed await is not turned into a posted value by this method.
        confirmElectronicOrderBean.postValue(HttpProvider.httpService.confirmEleOrder(json.toRequestBody()).await())
    }

    fun orderStateEle(orderId: String, flag: Int, isRecharge: Boolean = false) = launch {
        // isRecharge picks the endpoint and flag picks the LiveData; for example isRecharge=true
        // with flag=0 calls checkRechargeStatus and posts to orderStateEleBean.
        if (!isRecharge) {


            if (flag == 0) {
                orderStateEleBean.postValue(HttpProvider.httpService.orderStateEle(orderId).await())
            } else {
                orderStateEleBeanAgain.postValue(HttpProvider.httpService.orderStateEle(orderId).await())
            }
        } else {
            if (flag == 0) {

                orderStateEleBean.postValue(HttpProvider.httpService.checkRechargeStatus(orderId).await())
            } else {

                orderStateEleBeanAgain.postValue(HttpProvider.httpService.checkRechargeStatus(orderId).await())
            }
        }
    }

    fun wechatPayEle(orderId: String) = launch {
        wechatPayBean.postValue(HttpProvider.httpService.wechatPayEle(orderId).await())
    }

    fun aliPayEle(orderId: String) = launch {
        aliPayBean.postValue(HttpProvider.httpService.aliPayEle(orderId).await())
    }

    fun balancePay(orderId: String) = launch {
        balancePayResult.postValue(HttpProvider.httpService.balancePay(orderId).await())
    }

    fun aliRecharge(
        activity: String? = null,
        coupon_id: Int? = null,
        rechargeOrderId: String? = null
    ) =
        launch {
            // Without an activity the given recharge order id is used; otherwise a recharge order is created
            val rechargeOrderId = if (activity == null) {
                // With no activity, the caller must pass a non-null id, or this line throws.
                rechargeOrderId!!
            } else {
                val rechargeOrder = getRechargeOrder(activity, coupon_id)
                rechargeOrder
            }
            // Reached with null only from the create branch, when getRechargeOrder failed or the
            // server did not return code 200.
            if (rechargeOrderId == null) {
                error.postValue("订单生成失败")
                return@launch
            }
            // Recharge uses balanceAliPay but shares aliPayBean with aliPayEle, so observers get
            // both flows through the same LiveData.
            aliPayBean.postValue(HttpProvider.httpService.balanceAliPay(rechargeOrderId).await())
        }


    fun weChatRecharge(
        activity: String? = null,
        coupon_id: Int? = null,
        rechargeOrderId: String? = null
    ) =
        launch {

            // Without an activity the given recharge order id is used; otherwise a recharge order is created
            val rechargeOrderId = if (activity == null) {
                rechargeOrderId!!
            } else {
                val rechargeOrder = getRechargeOrder(activity, coupon_id)
                rechargeOrder
            }
            if (rechargeOrderId == null) {
                error.postValue("订单生成失败")
                return@launch
            }
            // Same id rules as aliRecharge; this result shares wechatPayBean with wechatPayEle.
            wechatPayBean.postValue(HttpProvider.httpService.balanceWeChat(rechargeOrderId).await())
        }


    private suspend fun getRechargeOrder(activity: String, couponId: Int?): String? {
        // A cached id is returned even when activity or couponId differ from the call that created
        // it.
        if (rechargeOrderId != null) {
            return rechargeOrderId
        }
        // Any exception from the request is logged and becomes null, so this method does not throw
        // on a network failure.
        val createRechargeOrder = withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("paid_group", "balance")
                    put("coupon_id", couponId)
                    put("activity", activity)
                }
                HttpProvider.httpService.createRechargeOrder(json.toRequestBody()).await<RechargeOrder>()
            } catch (e: Exception) {
                Logger.e(tag, e)
                null
            }
        }
        // Only code 200 stores the id; any other result leaves the cache null, so the next call
        // tries to create the order again.
        if (createRechargeOrder != null && createRechargeOrder.code == 200) {
            rechargeOrderId = createRechargeOrder.order_id
        }

        // Returns the field, which is still null here when the create call failed.
        return rechargeOrderId
    }

}
