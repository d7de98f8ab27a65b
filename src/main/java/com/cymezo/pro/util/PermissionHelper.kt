/*
 * Requests a preset group of runtime permissions and reports the outcome through one of two
 * callbacks. The result launcher is registered when the helper is constructed. requestPermission
 * calls onGranted at once if every permission is already held. Otherwise it stores the callbacks
 * and launches the system request, whose answer fires onGranted only if all permissions were
 * granted, and onDenied in every other case.
 */
package com.cymezo.pro.util

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Must be created before the activity starts (e.g. as a field), as it registers a result launcher.
 */
class PermissionHelper(private val activity: ComponentActivity) {

    interface GrantedCallback {
        fun onGranted()
    }

    interface DeniedCallback {
        fun onDenied()
    }

    /**
     * These hold the callbacks of the latest request that reached the launcher; each such call
     * overwrites them.
     */
    private var granted: GrantedCallback? = null
    private var denied: DeniedCallback? = null

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // An empty result map also counts as granted, because all is true on an empty collection.
        if (it.values.all { isGranted -> isGranted }) granted?.onGranted() else denied?.onDenied()
    }

    /**
     * requestCode 0: 存储权限
     */
    fun requestPermission(requestCode: Int, granted: GrantedCallback, denied: DeniedCallback) {
        // requestCode indexes PERMISSIONS directly, so it must be a valid index; only index 0
        // exists.
        val permissions = PERMISSIONS[requestCode]
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            granted.onGranted()
            return
        }
        this.granted = granted
        this.denied = denied
        launcher.launch(permissions)
    }

    companion object {
        private val PERMISSIONS = arrayOf(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )
    }
}
