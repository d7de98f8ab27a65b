/*
 * Supplies the activity's ViewModelStore as a zero-argument function, looked up on each invoke
 * call.
 */
package com.cymezo.pro.view.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class PayActivityViewModelStore(
    private val activity: ComponentActivity
) : kotlin.Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
