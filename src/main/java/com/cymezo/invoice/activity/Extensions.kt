/*
 * Extension helpers for Android UI code: they launch activities by reified class with an
 * Intent-configuring block, debounce clicks, build a BaseAdapter from a lambda, hide the soft
 * keyboard, format epoch-second timestamps, and check string formats. Only formatTime uses shared
 * state, the top-level sdf formatter.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.cymezo.pro.view.adapter.BaseAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale


inline fun <reified T> Activity.startActivityForResult(requestCode: Int,block:Intent.()->Unit = {}) {
    val intent = Intent(this, T::class.java)
    intent.block()
    this.startActivityForResult(intent, requestCode)
}
inline fun <reified T> Activity.startActivity(needFinish: Boolean = false, noinline block:Intent.()->Unit = {}) {
        val intent = Intent(this, T::class.java)
        intent.block()
        this.startActivity(intent);
        // Finishing runs after startActivity, so the new screen is launched before this one
        // closes.
        if (needFinish) {
            this.finish()
        }
}




// Ignores clicks that follow the last accepted one within delayTime milliseconds
fun View.onClickListener(delayTime: Long = 800, block:(View)->Unit) {
    // Each listener captures its own lastTime, and starting at 0 lets the first click through.
    var lastTime = 0L
    this.setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if(currentTimeMillis - lastTime > delayTime){
            lastTime = currentTimeMillis
            block(it)
        }
    }
}



fun <T> newAdapter(layout: Int = 0, data: MutableList<T> = mutableListOf(),block: (View, T, Int) -> Unit = { _, _, _ -> }): BaseAdapter<T> {
    return object : BaseAdapter<T>(data,layout){

        override fun convert(item: View, element: T, position: Int) {
            block.invoke(item,element,position)
        }
    }
}

fun View.hideKeyboard() {
    // The safe cast leaves manager null when the service is not an InputMethodManager, and then
    // nothing is hidden.
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
}
@SuppressLint("SimpleDateFormat")
val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)

// Formats a timestamp given in seconds
val Long.formatTime:String
    get() {
        // Seconds become milliseconds, so 90 becomes Date(90000).
        val date = Date(this * 1000)
        return sdf.format(date)

    }




fun String.addSpace():String{
    // Each full group of four gains a trailing space: "123456" gives "1234 56" and "12345678"
    // gives "1234 5678 ".
    return this.replace("(.{4})".toRegex(),"$1 ")
}

fun CharSequence.isEmail(): Boolean {
    return this.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$".toRegex())
}
