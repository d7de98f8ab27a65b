package com.cymezo.ProfessionalIDPhoto.domain.bean

import java.io.Serializable

/** Answer to the legacy upload; result is null when no photo could be made. */
data class UploadResultBean(val code: Int, val msg: String?, val result: Result?) {

    /** The made photo: its name, where to fetch it, and its size in pixels. */
    data class Result(val file_name: String, val url: String, val width: Int, val height: Int) : Serializable
}
