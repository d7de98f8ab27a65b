/*
 * Repository that turns calls on two ShapeApi2 services into suspend functions run on
 * Dispatchers.IO, one service from HttpProvider.create and one from HttpProvider.ossCreate.
 * Callers share one lazily built instance through getInstance.
 */
package app.shape.api

import io.reactivex.Observable
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.LinkBean
import com.cymezo.pro.network.model.bean.apiV2.UpOriginalBean
import com.cymezo.shape.net.bean.RpShapeBackground
import com.cymezo.shape.net.bean.RpShapeImage
import com.cymezo.shape.net.bean.RpShapeModels
import com.cymezo.shape.net.bean.RpShapeSpec
import okhttp3.RequestBody
import okhttp3.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.await

class ShapeHttpRepository {

    private val httpInterface: ShapeApi2 = HttpProvider.create(ShapeApi2::class.java)
    /**
     * Used only by upImageOSS; every other method goes through httpInterface.
     */
    private val httpInterfaceOSS: ShapeApi2 = HttpProvider.ossCreate(ShapeApi2::class.java)

    suspend fun getShapeSpec(): RpShapeSpec = withContext(Dispatchers.IO) {
        httpInterface.getSpecs()
    }

    suspend fun getShapeBackground(): RpShapeBackground = withContext(Dispatchers.IO) {
        httpInterface.getBackground()
    }

    suspend fun getShapeModels(): RpShapeModels = withContext(Dispatchers.IO) {
        // Retrofit's await suspends until the call finishes and throws on an unsuccessful response
        // or a null body.
        httpInterface.getModels().await()
    }

    suspend fun getShapeImage(requestBody: RequestBody): RpShapeImage = withContext(Dispatchers.IO) {
        httpInterface.uploadShapeImage(requestBody)
    }

    suspend fun getLink(type: String): LinkBean = withContext(Dispatchers.IO) {
        httpInterface.getLinkResources(type).await()
    }

    // OSS上传

    /**
     * 获取图片上传地址
     */
    suspend fun requestUploadAddress(): UpOriginalBean = withContext(Dispatchers.IO) {
        httpInterface.upOriginOSS().await()
    }

    /**
     * 上传原图OSS
     */
    suspend fun upImageOSS(imageUrl: String, requestBody: RequestBody): Observable<Response<ResponseBody>> = withContext(Dispatchers.IO) {
        // The IO context covers only getting the Observable; the upload runs when the caller
        // subscribes to it.
        httpInterfaceOSS.upOSS(imageUrl, requestBody)
    }

    companion object {
        /**
         * Volatile lets other threads see the instance as soon as it is assigned.
         */
        @Volatile
        private var instance: ShapeHttpRepository? = null

        fun getInstance(): ShapeHttpRepository {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a repository.
                instance ?: ShapeHttpRepository().also { instance = it }
            }
        }
    }

}
