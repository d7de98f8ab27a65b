/*
 * Fetches print platform info through the repository and exposes it as read-only LiveData.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.pro.network.HttpRepository
import com.cymezo.pro.network.model.bean.apiV2.PlatformBean
import okhttp3.RequestBody

class PrintViewModel(
    private val httpRepository: HttpRepository
) : BaseViewModel() {
    private val printPlatform = MutableLiveData<PlatformBean>()

    fun getPrintPlatform(): LiveData<PlatformBean> = printPlatform

    fun platform(body: RequestBody) = launch {
        printPlatform.value = httpRepository.printPlatform(body)
    }

    /**
     * Needed because the view model takes a repository, which NewInstanceFactory's no-argument
     * construction can't supply. It returns a PrintViewModel whatever class is requested.
     */
    class PrintVMFactory(
        private val httpRepository: HttpRepository
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return PrintViewModel(httpRepository) as T
        }
    }
}
