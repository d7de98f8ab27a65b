/*
 * Declares a Retrofit service for the shape feature's HTTP endpoints, whose relative paths resolve
 * against the client's base URL. Three return styles coexist: Call results run only once the
 * caller executes or enqueues them, the @Url upload returns an RxJava Observable of the raw
 * response, and suspend functions yield the parsed body directly.
 */
package app.shape.api

import io.reactivex.Observable

import com.cymezo.pro.network.model.bean.apiV2.LinkBean
import com.cymezo.pro.network.model.bean.apiV2.UpOriginalBean
import com.cymezo.shape.net.bean.RpHeadPhoto
import com.cymezo.shape.net.bean.RpShapeBackground
import com.cymezo.shape.net.bean.RpShapeImage
import com.cymezo.shape.net.bean.RpShapeModels
import com.cymezo.shape.net.bean.RpShapeSerialNumber
import com.cymezo.shape.net.bean.RpShapeSpec

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Retrofit generates the implementation from these annotations, so editing a path, verb or return
 * type changes the request actually sent.
 */
interface ShapeApi2 {

    //申请上传原图的URL
    @GET("original_oss_url")
    fun upOriginOSS(): Call<UpOriginalBean>


    //按资源类型获取链接资源
    @GET("link_resources/{src_type}")
    fun getLinkResources(
        @Path("src_type") src_type: String
    ): Call<LinkBean>

    //上传到指定URL
    @PUT
    fun upOSS(
        @Url url: String,
        @Body body: RequestBody
    ): Observable<Response<ResponseBody>>


    /*****
     *  模型
     */
    @GET("body/models")
    fun getModels(): Call<RpShapeModels>


    /*****
     *  制作
     */
    @POST("body/pic/refer")
    suspend fun uploadReferPhoto(@Body body: RequestBody): RpHeadPhoto

    /**
     * As a suspend function, a non-2xx response throws an HTTP exception instead of returning a
     * value.
     */
    @GET("body/specs")
    suspend fun getSpecs(): RpShapeSpec

    /**
     * The JSON or form layout of the body is decided by the caller, since RequestBody carries its
     * own media type.
     */
    @POST("body/serial_number")
    suspend fun requestSerialNumber(@Body body: RequestBody): RpShapeSerialNumber

    @GET("body/background")
    suspend fun getBackground(): RpShapeBackground

    /**
     * Like the other suspend calls, failures surface as thrown exceptions the calling coroutine
     * must handle.
     */
    @POST("body/pic")
    suspend fun uploadShapeImage(@Body body: RequestBody): RpShapeImage

}
