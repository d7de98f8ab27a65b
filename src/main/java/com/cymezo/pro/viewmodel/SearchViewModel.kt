/*
 * Fetches search data in coroutines started by BaseViewModel's launch and posts each response to
 * its own LiveData for screens to observe. postValue accepts writes from any thread, and the three
 * getters are independent of each other.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.BackgroundColors
import com.cymezo.pro.network.model.bean.apiV2.HotSpecsBean
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecKeyBean
import retrofit2.await

open class SearchViewModel : BaseViewModel() {

    val hotSpecName = MutableLiveData<HotSpecsBean>()

    val searchSpec = MutableLiveData<SearchSpecKeyBean>()

    val backgroundColors = MutableLiveData<BackgroundColors>()

    fun getHotSpecName() = launch {
        hotSpecName.postValue(HttpProvider.httpService.hotSpecs().await())
    }

    fun getSearchSpec(word: String) = launch {
        searchSpec.postValue(HttpProvider.httpService.searchSpecsByWord(word).await())
    }

    fun getSpecColors() = launch {
        // backgroundColors() yields the colours directly, so this call has no await.
        backgroundColors.postValue(HttpProvider.httpService.backgroundColors())
    }
}
