/*
 * Returns the held activity's default ViewModel factory through a no-argument function.
 */
package com.cymezo.pro.view.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class HomeActivitySearchDefaultFactory(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        // The property is read on every invocation, not stored when the object is built.
        return activity.defaultViewModelProviderFactory

    }
}
