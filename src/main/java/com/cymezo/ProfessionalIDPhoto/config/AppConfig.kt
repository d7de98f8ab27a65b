package com.cymezo.ProfessionalIDPhoto.config

object AppConfig {
    /** The app's own files folder; the Application sets it before anything else starts. */
    @JvmField
    var FILE_PATH = ""
}
