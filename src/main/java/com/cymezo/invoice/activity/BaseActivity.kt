/*
 * Gives each activity a fixed start order: set the layout from getLayoutId, then initUI, initEvent
 * and dataProcessing.
 */
package com.cymezo.invoice.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initUI() {}

    open fun initEvent() {}

    open fun dataProcessing() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the hooks run because they look up its views.
        setContentView(getLayoutId())
        initUI()
        initEvent()
        dataProcessing()
    }
}
