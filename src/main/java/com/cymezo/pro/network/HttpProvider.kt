package com.cymezo.pro.network

import app.invoice.oss.OssService
import com.cymezo.pro.util.AppSettings
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit clients of the app's API. create() sends the app and user headers; ossCreate() talks to
 * the upload and download URLs the API hands out, which take no headers.
 */
object HttpProvider {

    // Must end in "/" so relative endpoint paths resolve under it.
    private val baseUrl = System.getProperty("idphoto.api", "https://api.idphoto.example/api/V2/")

    private const val timeout = 15L

    private const val appKey = "PROFESSIONAL_ID_PHOTO"
    private const val appVersion = "3.5.0"
    private const val channel = "sougou"

    // The user key is read on every request, so a new login applies to the next call.
    private val headersInterceptor = Interceptor { chain ->
        chain.proceed(
            chain.request().newBuilder()
                .addHeader("App-Key", appKey)
                .addHeader("Client-Type", channel)
                .addHeader("User-Key", AppSettings.userKey)
                .addHeader("Software-Version", appVersion)
                .addHeader("Accept", "application/json")
                .build()
        )
    }

    private fun client(withHeaders: Boolean) = OkHttpClient.Builder().apply {
        if (withHeaders) addInterceptor(headersInterceptor)
        connectTimeout(timeout, TimeUnit.SECONDS)
        writeTimeout(timeout, TimeUnit.SECONDS)
        readTimeout(timeout, TimeUnit.SECONDS)
    }.build()

    private fun retrofit(withHeaders: Boolean) = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client(withHeaders))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    private val retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { retrofit(true) }

    private val ossRetrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { retrofit(false) }

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    fun <T> ossCreate(service: Class<T>): T = ossRetrofit.create(service)

    val httpService: HttpService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { create(HttpService::class.java) }

    val ossService: OssService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ossCreate(OssService::class.java) }
}
