/*
 * Each invocation returns a new, empty MutableLiveData of Uri builders with no initial value.
 */
package com.cymezo.pro.viewmodel

import android.net.Uri

import androidx.lifecycle.MutableLiveData

internal object PrintPlatformLiveDataInit : () -> MutableLiveData<Uri.Builder> {
    override fun invoke(): MutableLiveData<Uri.Builder> {
        return MutableLiveData()
    }

}
