/*
 * Retrofit interface that PUTs a raw request body to a caller-supplied URL and returns the untyped
 * response.
 */
package app.invoice.oss

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

interface OssService {
    @PUT
    fun upOSS(@Url url: String, @Body requestBody: RequestBody): Call<ResponseBody>
}
