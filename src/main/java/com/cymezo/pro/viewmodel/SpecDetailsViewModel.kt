/*
 * Fetches one spec by id through an injected HttpRepository and exposes it as LiveData; the nested
 * factory supplies that repository, since the ViewModel needs a constructor argument.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.pro.network.HttpRepository
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecIdBean

class SpecDetailsViewModel(
    private val httpRepository: HttpRepository
) : BaseViewModel() {
    val specDetails: MutableLiveData<SearchSpecIdBean> by lazy { MutableLiveData<SearchSpecIdBean>() }

    fun getSpecDetails(specId: Int) = launch {
        specDetails.postValue(httpRepository.searchSpecById(specId))
    }

    class SpecDetailsVMFactory(
        private val httpRepository: HttpRepository
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Every requested modelClass gets a SpecDetailsViewModel, because the cast ignores the
            // type asked for.
            return SpecDetailsViewModel(httpRepository) as T
        }
    }
}
