/*
 * Builds one shared Retrofit client for the invoice API, exposed as invoiceApi. Its first access
 * creates retrofit, which in turn creates okHttpClient, each only once and under a lock. Every
 * request gets headers read from the mutable vars below at send time, so set them before calling.
 */
package com.cymezo.invoice.net

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The system property overrides the default base URL, and Retrofit requires the URL to end with a
 * slash so that relative paths resolve under it.
 */
private val BaseUrl = System.getProperty("idphoto.invoice.api", "https://api.invoice-service.example/api/V2/")

// Timeout in seconds for connect, read and write
private const val NormalRequestTimeoutTime = 15L

private val okHttpLogIntercept = HttpLoggingInterceptor().apply {
    level = HttpLoggingInterceptor.Level.BODY
}

/**
 * This lambda runs only on first use, so it can read okHttpClient even though that is declared
 * further down.
 */
private val retrofit: Retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    Retrofit.Builder()
        .baseUrl(BaseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}

private val okHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    OkHttpClient.Builder().apply {
        addInterceptor(headersInterceptor())
        connectTimeout(NormalRequestTimeoutTime, TimeUnit.SECONDS)
        writeTimeout(NormalRequestTimeoutTime, TimeUnit.SECONDS)
        readTimeout(NormalRequestTimeoutTime, TimeUnit.SECONDS)
        retryOnConnectionFailure(true)
    }.build()
}

val invoiceApi: HttpService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    retrofit.create(HttpService::class.java)
}

/**
 * These stay empty until set, and each request sends their current values as headers.
 */
var appVersion = ""
var userKey = ""
var appKey = ""
var channel = ""

private fun headersInterceptor() = Interceptor { chain ->
    chain.proceed(
        chain.request().newBuilder()
            .addHeader("App-Key", appKey)
            .addHeader("Client-Type", channel)
            .addHeader("User-Key", userKey)
            .addHeader("Software-Version", appVersion)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Connection", "close")
            .build()
    )
}
