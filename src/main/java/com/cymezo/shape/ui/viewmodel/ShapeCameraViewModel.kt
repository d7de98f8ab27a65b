/*
 * Fetches shape data through ShapeHttpRepository and publishes each response to a lazily created
 * LiveData field that the UI observes, with every call run inside the base class's launch.
 */
package com.cymezo.shape.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.shape.api.ShapeHttpRepository
import app.shape.util.toRequestBody

import com.cymezo.pro.network.model.bean.apiV2.LinkBean
import com.cymezo.pro.viewmodel.BaseViewModel
import com.cymezo.shape.net.bean.RpShapeImage
import com.cymezo.shape.net.bean.RpShapeModels
import com.cymezo.shape.net.bean.RqShapeImage
import com.cymezo.shape.net.bean.ShapeModelBean

class ShapeCameraViewModel(private val shapeHttpRepository: ShapeHttpRepository) : BaseViewModel() {

    /**
     * Builds a ShapeCameraViewModel whatever class is requested, so register it only where that
     * view model is wanted.
     */
    class ShapeCameraVMFactory(private val shapeHttpRepository: ShapeHttpRepository) :
        ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ShapeCameraViewModel(shapeHttpRepository) as T
        }
    }

    val link by lazy { MutableLiveData<LinkBean>() }

    val modelUrl by lazy { MutableLiveData<String>() }

    val contours by lazy { MutableLiveData<List<ShapeModelBean.GroundValue>>() }

    val shapeModels by lazy { MutableLiveData<RpShapeModels>() }

    val shapeImage by lazy { MutableLiveData<RpShapeImage>() }

    fun getLink()  = launch{
        // Always asks for the link under the fixed key photography_course.
        link.value= shapeHttpRepository.getLink("photography_course")
    }

    fun getShapeImage(specId: Int) = launch {
        val rqShapeImage = RqShapeImage()
        // upKey must already hold a value here, because the !! throws on null before the request
        // is sent.
        rqShapeImage.key= upKey.value!!
        rqShapeImage.specId= specId
        shapeImage.value= shapeHttpRepository.getShapeImage(rqShapeImage.toRequestBody())
    }

    fun getShapeModels() = launch {
        shapeModels.value= shapeHttpRepository.getShapeModels()
    }

}
