/*
 * Supplies, as a no-argument function, the activity's default ViewModel factory, read each time it
 * is invoked.
 */
package com.cymezo.pro.view.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class HomeActivityDefaultFactory(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
