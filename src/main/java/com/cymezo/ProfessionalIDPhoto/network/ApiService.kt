package com.cymezo.ProfessionalIDPhoto.network

import com.cymezo.ProfessionalIDPhoto.domain.bean.UploadResultBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /** Body: JSON with spec_id, file (the photo in Base64) and version_number. */
    @POST("upload")
    fun upload(@Body body: RequestBody): Call<UploadResultBean>
}
