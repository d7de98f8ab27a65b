/*
 * Reports whether a known app is installed by looking up its package. An unknown app code returns
 * false, and so does a package that is not installed.
 */
package com.cymezo.pro.util

import android.content.Context
import android.content.pm.PackageManager

object InstallChecker {
    private val packages = mapOf(1 to "com.tencent.mm")

    /**
     * app: 1 = 微信
     */
    fun isInstalled(context: Context, app: Int): Boolean {
        val packageName = packages[app] ?: return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
