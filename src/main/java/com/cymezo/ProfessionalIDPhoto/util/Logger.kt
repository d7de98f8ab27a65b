/*
 * Tags log lines with one fixed tag and can also show a message as a toast.
 */
package com.cymezo.ProfessionalIDPhoto.util

import android.util.Log
import android.widget.Toast
import com.cymezo.ProfessionalIDPhoto.DetectionApplication

object Logger {
    private const val TAG = "IDPhoto"

    @JvmStatic
    fun debug(message: String?) {
        // Log calls reject a null message, so null is logged as the text "null".
        Log.d(TAG, message ?: "null")
    }

    @JvmStatic
    fun error(message: String?) {
        Log.e(TAG, message ?: "null")
    }

    /** Logs the message and shows it to the user. */
    @JvmStatic
    fun show(message: String) {
        Log.i(TAG, message)
        // Uses the application context, so it works without an Activity at hand.
        Toast.makeText(DetectionApplication.getContext(), message, Toast.LENGTH_SHORT).show()
    }
}
