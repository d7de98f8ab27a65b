/*
 * Supplies the activity's default ViewModel factory as a zero-argument function, read from the
 * activity each time invoke runs.
 */
package com.cymezo.pro.view.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class PayActivityDefaultFactory(
    private val activity: ComponentActivity
) : kotlin.Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
