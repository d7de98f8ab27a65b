/*
 * Exposes the wrapped activity's ViewModelStore as a zero-argument function, fetching it on each
 * call.
 */
package com.cymezo.pro.view.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class HomeActivityViewModelStore(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = activity.viewModelStore

}
