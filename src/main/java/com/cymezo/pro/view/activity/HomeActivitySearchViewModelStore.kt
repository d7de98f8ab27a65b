/*
 * Supplies the held activity's ViewModelStore through a no-argument function, fetching it on each
 * call.
 */
package com.cymezo.pro.view.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class HomeActivitySearchViewModelStore(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = activity.viewModelStore

}
