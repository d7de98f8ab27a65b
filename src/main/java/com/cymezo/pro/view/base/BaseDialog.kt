/*
 * Base centred popup: the subclass supplies the layout id, and after super.onCreate it runs initUI
 * and then initEvent, so event wiring can rely on views prepared in initUI.
 */
package com.cymezo.pro.view.base

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView

abstract class BaseDialog(context: Context) : CenterPopupView(context) {

    abstract fun getViewId(): Int

    abstract fun initUI()

    open fun initEvent() {
    }

    override fun getImplLayoutId(): Int = getViewId()

    override fun onCreate() {
        super.onCreate()
        initUI()
        initEvent()
    }
}
