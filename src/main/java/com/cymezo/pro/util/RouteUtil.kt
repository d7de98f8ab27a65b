/*
 * Opens the login screen from the given activity without asking for a result.
 */
package com.cymezo.pro.util

import android.app.Activity
import android.content.Intent
import com.cymezo.pro.view.activity.LoginActivity

object RouteUtil {
    fun toLogin(activity: Activity) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
}
