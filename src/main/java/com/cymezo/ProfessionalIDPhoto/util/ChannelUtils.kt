package com.cymezo.ProfessionalIDPhoto.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {
    private const val DEFAULT_CHANNEL = "official"

    /** The channel the app was published on, from the manifest's UMENG_CHANNEL meta-data. */
    @JvmStatic
    fun getChannel(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: DEFAULT_CHANNEL
    } catch (e: PackageManager.NameNotFoundException) {
        DEFAULT_CHANNEL
    }
}
