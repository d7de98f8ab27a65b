/*
 * Builds a new MutableLiveData of BaseCode with no value set on each call, for use as a lazy
 * initializer.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.network.model.bean.apiV2.BaseCode

object DeleteStatusFactory : () -> MutableLiveData<BaseCode> {
    override fun invoke(): MutableLiveData<BaseCode> {
        return MutableLiveData()
    }

}
