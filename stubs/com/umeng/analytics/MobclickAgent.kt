/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): the served SDK fails the JVM's
 * verifier here and would reach its servers. It takes the configuration and the events, logs them
 * when debug mode is on, and sends nothing.
 */
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    private const val TAG = "MobclickAgent"
    private var debug = false

    class UMAnalyticsConfig(context: Context, appKey: String, @JvmField val mChannelId: String)

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun startWithConfigure(config: UMAnalyticsConfig) {
        log("configured, channel ${config.mChannelId}")
    }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) = log("event $eventId")

    @JvmStatic
    fun onResume(context: Context) = log("resume ${context.javaClass.simpleName}")

    @JvmStatic
    fun onPause(context: Context) = log("pause ${context.javaClass.simpleName}")

    private fun log(message: String) {
        if (debug) Log.d(TAG, message)
    }
}
