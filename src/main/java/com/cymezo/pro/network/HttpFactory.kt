/*
 * Turns Retrofit calls from HttpService into coroutine results for the app's version, link, ad,
 * order, payment, spec, clothes, help and customer-service requests. Every suspend method sends
 * its call through the private await extension, so it suspends until the enqueued call reaches one
 * of two outcomes. A 200 response with a body gives the parsed bean. Anything else is thrown to
 * the coroutine. The two OSS methods skip await and return the raw Call or Observable, so nothing
 * runs until the caller executes or subscribes.
 */
package com.cymezo.pro.network

import io.reactivex.Observable
import com.cymezo.pro.network.model.bean.apiV2.AdverBean
import com.cymezo.pro.network.model.bean.apiV2.AliPayBean
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.ClothesBean
import com.cymezo.pro.network.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.pro.network.model.bean.apiV2.HotSpecsBean
import com.cymezo.pro.network.model.bean.apiV2.LinkBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.pro.network.model.bean.apiV2.OrderInfoEleBean
import com.cymezo.pro.network.model.bean.apiV2.OrderStateEleBean
import com.cymezo.pro.network.model.bean.apiV2.PhoneNumberBean
import com.cymezo.pro.network.model.bean.apiV2.PlatformBean
import com.cymezo.pro.network.model.bean.apiV2.ProblemBean
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.pro.network.model.bean.apiV2.SpecsGroupBean
import com.cymezo.pro.network.model.bean.apiV2.UpOriginalBean
import com.cymezo.pro.network.model.bean.apiV2.VersionBean
import com.cymezo.pro.network.model.bean.apiV2.WechatPayBean
import com.cymezo.pro.util.Logger
import com.cymezo.pro.util.ToastUtil
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Singleton wrapper over two HttpService instances. Suspend methods go through await, so they
 * return only a parsed 200 body and throw otherwise. Upload and download hand back the raw call or stream so the
 * caller handles status and bytes.
 */
class HttpFactory {

    /**
     * Backs every suspend method here, so all of their requests pass through await.
     */
    private val provider: HttpService = HttpProvider.create(HttpService::class.java)
    /**
     * Used only by downloadPhoto and upOSS, which hand back the unexecuted call or stream.
     */
    private val providerOSS: HttpService = HttpProvider.ossCreate(HttpService::class.java)

    // Resumes only on a 200 response with a non-null body; otherwise the caller gets the error.
    private suspend fun <T> Call<T>.await(): T =
        suspendCoroutine { c ->
            enqueue(object : Callback<T> {
                // Covers failures where no HTTP response arrived, such as network or conversion
                // errors. The throwable is logged, then rethrown at the suspended caller.
                override fun onFailure(call: Call<T>, t: Throwable) {
                    Logger.e("await.enqueue.onFailure", t)
                    c.resumeWithException(t)
                }

                // Retrofit calls this for every HTTP status, so success has to be checked here
                // rather than assumed.
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // Only exactly 200 counts; other codes, 204 among them, fail with HttpException.
                    if (response.code() == 200) {
                        // let yields the Unit from resume, which is non-null, so the elvis branch
                        // runs only when the body is null.
                        response.body()?.let {
                            c.resume(it)
                        } ?: also {
                            ToastUtil.showToast("服务器返回异常，请检查网络后重试！")
                            c.resumeWithException(NullPointerException("Response body is null"))
                        }
                    } else {
                        Logger.d("response code ！= 200")
                        // HttpException keeps the Response, so a caller catching it can still read
                        // the status code and error body.
                        c.resumeWithException(HttpException(response))
                    }
                }
            })
        }

    //  请求升级
    suspend fun checkVersion(): VersionBean = provider.checkVer().await()

    // 获取链接
    suspend fun link(type: String): LinkBean = provider.link(type).await()

    // 获取广告
    suspend fun adver(type: String): AdverBean = provider.adver(type).await()

    // 电子版微信支付
    suspend fun wechatPayEle(orderId: String): WechatPayBean = provider.wechatPayEle(orderId).await()

    // 电子版支付宝支付
    suspend fun aliPayEle(orderId: String): AliPayBean = provider.aliPayEle(orderId).await()

    // 查询订单电子版信息
    suspend fun orderInfoEle(orderId: String): OrderInfoEleBean = provider.orderInfoEle(orderId).await()

    // 查询订单电子版状态
    suspend fun orderStateEle(orderId: String): OrderStateEleBean = provider.orderStateEle(orderId).await()

    // 删除订单电子版
    suspend fun deleteOrderEle(orderId: String): BaseCode = provider.deleteOrderEle(orderId).await()

    // 生成电子版订单
    suspend fun confirmEleOrder(requestBody: RequestBody): ConfirmElectronicOrderBean =
        provider.confirmEleOrder(requestBody).await()

    // 查询平台信息
    suspend fun printPlatform(requestBody: RequestBody): PlatformBean = provider.printPlatform(requestBody).await()

    // 下载文件
    fun downloadPhoto(url: String): Call<ResponseBody> = providerOSS.downloadPhoto(url)

    // 请求OSS
    suspend fun upOriginOSS(): UpOriginalBean = provider.upOriginOSS().await()

    // 发送邮箱数据
    suspend fun email(orderId: String, requestBody: RequestBody): BaseCode =
        provider.email(orderId, requestBody).await()

    /**
     * Like the other suspend wrappers, this throws on any non-200 status, null body or transport
     * failure, so callers need try/catch.
     */
    suspend fun feedback(requestBody: RequestBody): BaseCode =
        provider.feedback(requestBody).await()

    // 上传文件
    fun upOSS(url: String, requestBody: RequestBody): Observable<Response<ResponseBody>> =
        providerOSS.upOSS(url, requestBody)

    /**
     * Returns the parsed ManufactureBean from the given request body. The format of that body is
     * left to the caller.
     */
    suspend fun manufacture(requestBody: RequestBody): ManufactureBean =
        provider.manufacture(requestBody).await()

    suspend fun manufactureDone(requestBody: RequestBody): ManufactureDoneBean =
        provider.manufactureDone(requestBody).await()

    suspend fun specsGroup(): SpecsGroupBean = provider.specsGroup().await()

    suspend fun searchSpecsByWord(keyword: String): SearchSpecKeyBean = provider.searchSpecsByWord(keyword).await()

    /**
     * The spec id is passed to HttpService as an Int, unlike the String keys the other lookups
     * take.
     */
    suspend fun searchSpecById(specId: Int): SearchSpecIdBean = provider.searchSpecById(specId).await()

    suspend fun hotSpecs(): HotSpecsBean = provider.hotSpecs().await()

    suspend fun homeHotSpecs(): SearchSpecKeyBean = provider.homeHotSpecs().await()

    suspend fun clothesList(): ClothesBean = provider.clothesList().await()

    /**
     * The name differs from the service method it calls, problem, so search for both when tracing
     * this request.
     */
    suspend fun problems(type: String): ProblemBean = provider.problem(type).await()

    suspend fun customerServiceNumber(): PhoneNumberBean = provider.customerServiceNumber().await()

    companion object {
        // SYNCHRONIZED lazy builds a single HttpFactory on first access, even if several threads
        // read instance at once. Later reads share its two services.
        val instance: HttpFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HttpFactory()
        }
    }
}
