/*
 * Builds one Retrofit client for the legacy API on first use and hands it to callers. The base URL
 * is read from a system property, with a built-in fallback.
 */
package com.cymezo.ProfessionalIDPhoto.network

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Lazy, so the client is only built on the first getInstance call.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("idphoto.legacy.api", "https://api.idphoto.example/api/"))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks touch the screen, so they run on the main thread.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    @JvmStatic
    fun getInstance(): Retrofit = retrofit
}
