/*
 * Keeps one shared list of the app's activities so groups of them can be finished together; each
 * activity must be added with addActivity and dropped with removeActivity, and each finish method
 * walks the list and finishes all but the activities it keeps.
 */
package com.cymezo.pro.util

import android.app.Activity
import com.cymezo.pro.view.activity.ComposingWebPageActivity
import com.cymezo.pro.view.activity.HomeActivity
import kotlin.system.exitProcess

object ActivityStack {

    /**
     * Duplicates are allowed, and one removeActivity call drops only the first matching entry.
     */
    private val activityList = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    fun finishAllExceptHome() {
        for (activity in activityList) {
            if (activity !is HomeActivity) {
                activity.finish()
            }
        }
    }

    fun finishAllExceptKept() {
        for (activity in activityList) {
            if (activity !is HomeActivity && activity !is ComposingWebPageActivity) {
                activity.finish()
            } else {
                Logger.d("dev::保留这两个Activity，其余全关闭")
            }
        }
    }

    fun finishAllExcept(activity: Activity) {
        for (act in activityList) {
            // Keeps every HomeActivity plus the given activity, matched by equality.
            if (act !is HomeActivity && act != activity) {
                act.finish()
            }
        }
    }

    fun exitApp() {
        for (activity in activityList) {
            activity.finish()
        }
        exitProcess(0)
    }
}
