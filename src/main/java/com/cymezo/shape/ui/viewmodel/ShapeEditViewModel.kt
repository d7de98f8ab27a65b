/*
 * Holds the edit screen's current selection as LiveData; ShapeEditActivity calls remake on each
 * change to either value.
 */
package com.cymezo.shape.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymezo.shape.net.bean.ShapeSpecBean

/**
 * 编辑页当前选中的规格和背景（背景为列表下标，默认第一个）
 */
class ShapeEditViewModel : ViewModel() {
    val spec = MutableLiveData<ShapeSpecBean>()
    val background = MutableLiveData(0)
}
