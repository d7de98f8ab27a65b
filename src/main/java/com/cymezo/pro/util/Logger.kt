/*
 * Thin wrapper over android.util.Log; the d overload without a tag and e both use the fixed tag
 * IDPhoto.
 */
package com.cymezo.pro.util

import android.util.Log

object Logger {
    private const val TAG = "IDPhoto"

    fun d(message: String) = d(TAG, message)

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
