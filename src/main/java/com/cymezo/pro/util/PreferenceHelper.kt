/*
 * Lazily created singleton over the private app_settings SharedPreferences file, opened on first
 * access through ProApplication's instance. Writes use apply, so they update memory at once and
 * reach disk asynchronously.
 */
package com.cymezo.pro.util

import android.content.Context
import com.cymezo.pro.ProApplication

class PreferenceHelper private constructor() {

    /**
     * Opening the file waits until the first get or put, so the application instance must exist by
     * then.
     */
    private val sp by lazy { ProApplication.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE) }

    fun getBoolean(key: String, default: Boolean = false) = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getInt(key: String, default: Int = 0) = sp.getInt(key, default)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    /**
     * Falls back to default when the stored value is null, not only when the key is missing.
     */
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    companion object {
        val instance by lazy { PreferenceHelper() }
    }
}
