/*
 * Stores a few app settings in SharedPreferences, each in its own preferences file named by a
 * companion constant, except the search-word list, which is kept as a Gson JSON string in the
 * SP_CACHE_NAME file. Every accessor opens its file on each call, so the instance holds no state
 * beyond the context. Most accessors are synchronized on the instance, but the two user setters
 * are not. Writes use apply and return before reaching disk, while clearAll commits synchronously.
 */
package com.cymezo.pro.util

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.pro.ProApplication

@Deprecated("为了兼容没有删除这个类，但不要再使用")
class AppPreferences(private val context: Context) {

    /**
     * Subclassing TypeToken keeps List<String> available at runtime, so Gson can build a list of
     * strings.
     */
    private class StringListToken : TypeToken<List<String>>()

    companion object {
        private const val SP_CACHE_NAME = "ComplianceDetection"
        private const val CACHE_SEARCH_WORD = "cache_search_word"
        private const val SEARCH_DIALOG = "search_tip_dialog"
        private const val USER_ID = "user_id"
        private const val USER_KEY = "user_id_id"
        private const val AGREE_PRIVACY = "Privacy"

        /**
         * clearAll passes each entry here as a file name, not as a key.
         */
        private val SP_FILES = arrayOf(
            SP_CACHE_NAME,
            CACHE_SEARCH_WORD,
            SEARCH_DIALOG,
            USER_ID,
            USER_KEY,
            AGREE_PRIVACY
        )

        @SuppressLint("ApplySharedPref")
        fun clearAll() {
            // commit blocks until each file is written, so every clear has finished when clearAll
            // returns.
            SP_FILES.forEach {
                ProApplication.getInstance().getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear()
                    .commit()
            }
        }
    }

    @Synchronized
    fun getCacheSearchWords(): MutableList<String> {
        val sp = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        val cacheList = sp.getString(CACHE_SEARCH_WORD, null)
        Logger.d("cacheList:$cacheList")
        // Null or "" yields a new empty list; a stored ["a","b"] parses to a two-element list.
        val list: MutableList<String> = if (cacheList.isNullOrEmpty()) {
            mutableListOf()
        } else {
            Gson().fromJson(cacheList, StringListToken().type)
        }
        return list
    }

    @Synchronized
    fun getPrivacy(): String? {
        val sp = context.getSharedPreferences(AGREE_PRIVACY, Context.MODE_PRIVATE)
        // Returns "" until something is stored; setPrivacy called with no argument stores "YES".
        return sp.getString(AGREE_PRIVACY, "")
    }

    @Synchronized
    fun getSearchDialog(): Int {
        val sp = context.getSharedPreferences(SEARCH_DIALOG, Context.MODE_PRIVATE)
        // Returns 1 until hideSearchDialog writes 0.
        return sp.getInt(SEARCH_DIALOG, 1)
    }

    @Synchronized
    fun getUserId(): String {
        val sp = context.getSharedPreferences(USER_KEY, Context.MODE_PRIVATE)
        // Reads the same file and key that setUserId writes; the "" default keeps !! from throwing
        // when no value is stored.
        return sp.getString(USER_ID, "")!!
    }

    @Synchronized
    fun getUserKey(): String {
        // Reads the USER_ID file, which is the file setUserKey writes.
        val sp = context.getSharedPreferences(USER_ID, Context.MODE_PRIVATE)
        return sp.getString(USER_ID, "")!!
    }

    @Synchronized
    fun setPrivacy(privacy: String? = "YES") {
        context.getSharedPreferences(AGREE_PRIVACY, Context.MODE_PRIVATE)
            .edit().putString(AGREE_PRIVACY, privacy).apply()
    }

    @Synchronized
    fun setCacheSearchWords(lists: MutableList<String>) {
        val sp = context.getSharedPreferences(SP_CACHE_NAME, Context.MODE_PRIVATE)
        val cacheWords = Gson().toJson(lists)
        Logger.d("cacheWords:$cacheWords")
        // The core-ktx edit block applies asynchronously by default.
        sp.edit { putString(CACHE_SEARCH_WORD, cacheWords.toString()) }
    }

    @Synchronized
    fun hideSearchDialog() {
        context.getSharedPreferences(SEARCH_DIALOG, Context.MODE_PRIVATE)
            .edit().putInt(SEARCH_DIALOG, 0).apply()
    }

    fun setUserId(value: String) {
        context.getSharedPreferences(USER_KEY, Context.MODE_PRIVATE).edit()
            .putString(USER_ID, value).apply()
    }

    fun setUserKey(value: String) {
        context.getSharedPreferences(USER_ID, Context.MODE_PRIVATE).edit()
            .putString(USER_ID, value).apply()
    }
}
