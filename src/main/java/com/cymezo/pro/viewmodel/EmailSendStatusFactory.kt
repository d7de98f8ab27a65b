/*
 * Returns a fresh MutableLiveData of BaseCode holding no value; OrderViewModel passes it to lazy.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.network.model.bean.apiV2.BaseCode

object EmailSendStatusFactory : () -> MutableLiveData<BaseCode> {
    override fun invoke(): MutableLiveData<BaseCode> {
        return MutableLiveData()
    }
}
