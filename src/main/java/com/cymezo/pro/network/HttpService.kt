/*
 * Declares the Retrofit endpoints the app calls on its backend: version and switch checks, login,
 * photo processing, print keys, orders, payment, coupons, balance recharge and uploads. Relative
 * paths resolve against the base URL of the Retrofit instance that creates this interface. Methods
 * that return Call<T> do nothing until the caller executes or enqueues the call. Suspend methods
 * return the decoded body directly and throw on failure. upOSS and downloadPhoto take a full URL,
 * so those requests skip the base URL.
 */
package com.cymezo.pro.network

import io.reactivex.Observable
import com.cymezo.pro.network.model.bean.apiV2.AdverBean
import com.cymezo.pro.network.model.bean.apiV2.AliPayBean
import com.cymezo.pro.network.model.bean.apiV2.AllBeautyResult
import com.cymezo.pro.network.model.bean.apiV2.AppSwitchBean
import com.cymezo.pro.network.model.bean.apiV2.BackgroundColors
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.BindResult
import com.cymezo.pro.network.model.bean.apiV2.ChangeBackgroundResult
import com.cymezo.pro.network.model.bean.apiV2.ClothesBean
import com.cymezo.pro.network.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.pro.network.model.bean.apiV2.Coupons
import com.cymezo.pro.network.model.bean.apiV2.DeepBeautyTemplate
import com.cymezo.pro.network.model.bean.apiV2.Examination
import com.cymezo.pro.network.model.bean.apiV2.HotSpecsBean
import com.cymezo.pro.network.model.bean.apiV2.LinkBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.pro.network.model.bean.apiV2.ModifyFileOrder
import com.cymezo.pro.network.model.bean.apiV2.MultiUpOriginalBean
import com.cymezo.pro.network.model.bean.apiV2.OrderInfoEleBean
import com.cymezo.pro.network.model.bean.apiV2.OrderListInfoEleBean
import com.cymezo.pro.network.model.bean.apiV2.OrderStateEleBean
import com.cymezo.pro.network.model.bean.apiV2.PhoneNumberBean
import com.cymezo.pro.network.model.bean.apiV2.PlatformBean
import com.cymezo.pro.network.model.bean.apiV2.PrintPlatformKey
import com.cymezo.pro.network.model.bean.apiV2.ProblemBean
import com.cymezo.pro.network.model.bean.apiV2.RechargeOrder
import com.cymezo.pro.network.model.bean.apiV2.RechargePrice
import com.cymezo.pro.network.model.bean.apiV2.RechargeRecord
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.pro.network.model.bean.apiV2.SpecsGroupBean
import com.cymezo.pro.network.model.bean.apiV2.Task
import com.cymezo.pro.network.model.bean.apiV2.UpOriginalBean
import com.cymezo.pro.network.model.bean.apiV2.UserIDBean
import com.cymezo.pro.network.model.bean.apiV2.UserInfo
import com.cymezo.pro.network.model.bean.apiV2.VerifyResult
import com.cymezo.pro.network.model.bean.apiV2.VersionBean
import com.cymezo.pro.network.model.bean.apiV2.WechatPayBean
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

@Suppress("unused", "HasPlatformType", "DeferredIsResult", "PropertyName", "CanBeParameter", "BlockingMethodInNonBlockingContext", "UNREACHABLE_CODE")
interface HttpService {

    // 版本检查
    @GET("version_check")
    fun checkVer(): Call<VersionBean>

    /**
     * GET with no parameters. The response is decoded into PhoneNumberBean by whatever converter
     * the Retrofit instance has.
     */
    @GET("phonenumber")
    fun customerServiceNumber(): Call<PhoneNumberBean>

    @GET("OAuth2/info")
    fun checkUserInfo(): Call<UserInfo>

    /**
     * The RequestBody is sent unchanged, so the caller sets its content type and serialisation.
     */
    @POST("feedback")
    fun feedback(@Body requestBody: RequestBody): Call<BaseCode>

    /**
     * As a suspend function returning the body type, a non-2xx response throws HttpException
     * instead of returning a BaseCode.
     */
    @POST("user/cancellation")
    suspend fun logout(): BaseCode

    /**
     * 图片处理接口
     */
    @POST("cutout_beauty_cut")
    fun manufacture(@Body requestBody: RequestBody): Call<ManufactureBean>

    /**
     * 拿到商业图流水号
     */
    @POST("cutout_beauty_cut/serial_number")
    fun manufactureDone(@Body requestBody: RequestBody): Call<ManufactureDoneBean>

    /**
     * Coroutine form of manufactureDone on the same path. The caller awaits the decoded bean
     * instead of handling a Call.
     */
    @POST("cutout_beauty_cut/serial_number")
    suspend fun serialNumber(@Body requestBody: RequestBody): ManufactureDoneBean

    /**
     * Both query values are always appended because they are non-null Ints. For example,
     * serial_number "A1" and back_number 2 give print_photo/A1?back_number=2&is_fair=0.
     */
    @GET("print_photo/{serial_number}")
    suspend fun printPhoto(@Path("serial_number") serial_number: String, @Query("back_number") back_number: Int, @Query("is_fair") is_fair: Int = 0): PlatformBean

    @GET("background_color")
    suspend fun backgroundColors(): BackgroundColors

    @GET("alipay/{order_id}")
    fun aliPayEle(@Path("order_id") order_id: String): Call<AliPayBean>

    @GET("wechat_pay/{order_id}")
    fun wechatPayEle(@Path("order_id") order_id: String): Call<WechatPayBean>

    @GET("order_state/{order_id}")
    fun orderStateEle(@Path("order_id") order_id: String): Call<OrderStateEleBean>

    /**
     * The Kotlin default sends order_state=all when the caller passes no state.
     */
    @GET("multi_back_ele_order")
    fun orderList(@Query("order_state") state: String = "all"): Call<OrderListInfoEleBean>

    @GET("multi_back_ele_order/{order_id}")
    fun orderInfoEle(@Path("order_id") order_id: String): Call<OrderInfoEleBean>

    @POST("email/{order_id}")
    fun email(@Path("order_id") order_id: String, @Body requestBody: RequestBody): Call<BaseCode>

    @GET
    @Streaming
    fun downloadPhoto(@Url url: String): Call<ResponseBody>

    @POST("ele_order")
    fun confirmEleOrder(@Body requestBody: RequestBody): Call<ConfirmElectronicOrderBean>

    /**
     * The Int goes into the path. For example, 3 requests multi_make_oss_url/3.
     */
    @GET("multi_make_oss_url/{url_number}")
    fun multiUpOriginOSS(@Path("url_number") url_number: Int): Call<MultiUpOriginalBean>

    /**
     * PUT to an absolute URL. Because the Rx type wraps Response, HTTP error statuses arrive as
     * Response values with isSuccessful false; only network or conversion failures reach onError.
     */
    @PUT
    fun upOSS(@Url url:String, @Body requestBody: RequestBody): Observable<Response<ResponseBody>>

    @POST("print_platform_picture_key")
    fun printPlatform(@Body requestBody: RequestBody): Call<PlatformBean>

    @GET("original_oss_url")
    fun upOriginOSS(): Call<UpOriginalBean>

    @GET("link_resources/{src_type}")
    fun link(@Path("src_type") src_type: String): Call<LinkBean>

    @GET("adver")
    fun adver(@Query("type") type: String): Call<AdverBean>

    @GET("clothes")
    fun clothesList(): Call<ClothesBean>

    @GET("specs_group")
    fun specsGroup(): Call<SpecsGroupBean>

    /**
     * Asynchronous counterpart of manufacture. It returns a Task instead of the finished
     * ManufactureBean.
     */
    @POST("cutout_beauty_cut/async")
    fun pollingManufacture(@Body body: RequestBody): Call<Task>

    /**
     * Reads a processing result by task id from the async path. The result has the same
     * ManufactureBean type that manufacture returns synchronously.
     */
    @GET("cutout_beauty_cut/async/{task_id}")
    fun taskResult(@Path("task_id") task_id: String): Call<ManufactureBean>

    @GET("hot_specs")
    fun hotSpecs(): Call<HotSpecsBean>

    @GET("home_specs")
    fun homeHotSpecs(): Call<SearchSpecKeyBean>

    @GET("specs/{keyword}")
    fun searchSpecsByWord(@Path("keyword") keyword: String): Call<SearchSpecKeyBean>

    @GET("specs_by_id/{spec_id}")
    fun searchSpecById(@Path("spec_id") spec_id: Int): Call<SearchSpecIdBean>

    @GET("problem/{problem_type}")
    fun problem(@Path("problem_type") problem_type: String): Call<ProblemBean>

    @POST("OAuth2/phone/sms")
    fun sendCode(@Body body: RequestBody): Call<BaseCode>

    @POST("OAuth2/phone")
    fun phoneLogin(@Body body: RequestBody): Call<BindResult>

    @POST("OAuth2/wechat")
    fun weChatLogin(@Body body: RequestBody): Call<BindResult>

    /**
     * Suspend variant among the login calls. It returns BindResult directly, and an HTTP error
     * surfaces as an exception.
     */
    @POST("OAuth2/one_click_login_aliyun")
    suspend fun aliPhoneNumberAuth(@Body body: RequestBody): BindResult

    @POST("OAuth2/bind")
    fun unbindWeChat(@Body body: RequestBody): Call<BaseCode>

    @GET("coupons")
    fun getCoupons(): Call<Coupons>

    /**
     * The coupon_type path segment selects the activity, for example
     * coupons/activity/new_account/grant.
     */
    @POST("coupons/activity/{coupon_type}/grant")
    fun receiveCoupons(@Path("coupon_type") coupon_type: String): Call<BaseCode>

    /**
     * Same activity path as receiveCoupons but ending in obtain. The default coupon_type is
     * new_account.
     */
    @POST("coupons/activity/{coupon_type}/obtain")
    fun checkCoupons(@Path("coupon_type") coupon_type: String = "new_account"): Call<BaseCode>

    @GET("delete_ele_order/{order_id}")
    fun deleteOrderEle(@Path("order_id") order_id: String): Call<BaseCode>

    /**
     * 余额相关-----------------------------------------------------
     */
    @GET("paid_offer")
    fun rechargePrice(@Query("paid_group") paid_group: String = "balance"): Call<RechargePrice>

    /**
     * All four query values are Strings with Kotlin defaults. A bare call sends
     * record_type=recharge&limit=1000&page=0&state=all.
     */
    @GET("paid_offer/balance/record")
    fun rechargeRecord(@Query("record_type") record_type: String = "recharge",
                       @Query("limit") limit: String = "1000",
                       @Query("page") page: String = "0",
                       @Query("state") state: String = "all"): Call<RechargeRecord>

    @POST("paid_offer/order")
    fun createRechargeOrder(@Body body: RequestBody): Call<RechargeOrder>

    /**
     * Decodes into the same OrderStateEleBean type that orderStateEle uses for electronic orders.
     */
    @GET("paid_offer/order/{order_id}/state")
    fun checkRechargeStatus(@Path("order_id") order_id: String): Call<OrderStateEleBean>

    /**
     * A GET with only the order id in the path. Nothing is sent in a body.
     */
    @GET("balance_pay/{order_id}")
    fun balancePay(@Path("order_id") order_id: String): Call<BaseCode>

    /**
     * Same AliPayBean response type as aliPayEle, but on the paid_offer path.
     */
    @GET("paid_offer/pay/alipay/{order_id}")
    fun balanceAliPay(@Path("order_id") order_id: String): Call<AliPayBean>

    /**
     * Same WechatPayBean response type as wechatPayEle, but on the paid_offer path.
     */
    @GET("paid_offer/pay/wechat/{order_id}")
    fun balanceWeChat(@Path("order_id") order_id: String): Call<WechatPayBean>

    @POST("paid_offer/order/{order_id}/detele")
    fun deleteRechargeOrder(@Path("order_id") order_id: String): Call<BaseCode>

    //资料校验
    @POST("review/order")
    suspend fun verifyOrder(@Body requestBody: RequestBody): VerifyResult

    /**
     * Suspend GET with no parameters.
     */
    @GET("review/infos")
    suspend fun examination(): Examination

    @POST("modify_file_order")
    suspend fun modifyFileOrder(@Body requestBody: RequestBody): ModifyFileOrder

    /**
     * Suspend POST. The caller builds the whole RequestBody.
     */
    @POST("print_photo/origin_key")
    suspend fun printPlatformKey(@Body requestBody: RequestBody): PrintPlatformKey

    @GET("user_key")
    suspend fun userID(): UserIDBean

    @GET("app_switch")
    suspend fun appSwitch(): AppSwitchBean

    /**
     * Suspend POST. The response is decoded into ChangeBackgroundResult.
     */
    @POST("photos/background")
    suspend fun changeBackground(@Body requestBody: RequestBody): ChangeBackgroundResult

    /**
     * Shares the cutout_beauty_cut prefix with manufacture but returns AllBeautyResult, so the two
     * decoded shapes differ.
     */
    @POST("cutout_beauty_cut/deep_beauty_all")
    suspend fun allDeepBeauty(@Body requestBody: RequestBody): AllBeautyResult

    /**
     * Same prefix again. It returns DeepBeautyTemplate from its own sub-path.
     */
    @POST("cutout_beauty_cut/deep_beauty_template")
    suspend fun deepBeautyTemplate(@Body requestBody: RequestBody): DeepBeautyTemplate
}
