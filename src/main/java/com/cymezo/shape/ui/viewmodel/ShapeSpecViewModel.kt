/*
 * Wraps ShapeHttpRepository calls for portrait specs, backgrounds and image making. Each getter
 * runs its call inside BaseViewModel's launch and stores the response in a lazily created
 * LiveData. The value setter is used, which LiveData accepts only on the main thread, so these
 * writes rely on launch resuming there. ShapeEditActivity observes all three values.
 */
package com.cymezo.shape.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.shape.api.ShapeHttpRepository
import app.shape.util.toRequestBody
import com.cymezo.pro.viewmodel.BaseViewModel
import com.cymezo.shape.net.bean.RpShapeBackground
import com.cymezo.shape.net.bean.RpShapeImage
import com.cymezo.shape.net.bean.RpShapeSpec
import com.cymezo.shape.net.bean.RqShapeImage

class ShapeSpecViewModel(private val shapeHttpRepository: ShapeHttpRepository) : BaseViewModel() {

    /**
     * The view model needs a repository in its constructor, so the factory supplies it. create
     * ignores modelClass and always returns a ShapeSpecViewModel.
     */
    class ShapeSpecVMFactory(private val shapeHttpRepository: ShapeHttpRepository) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ShapeSpecViewModel(shapeHttpRepository) as T
        }
    }

    /**
     * The LiveData is created on first access, whether that is an observer or a getter's write.
     */
    val specs by lazy { MutableLiveData<RpShapeSpec>() }

    val backgrounds by lazy { MutableLiveData<RpShapeBackground>() }

    val shapeImage by lazy { MutableLiveData<RpShapeImage>() }

    fun getShapeSpecs() = launch {
        specs.value = shapeHttpRepository.getShapeSpec()
    }

    fun getBackgrounds() = launch {
        backgrounds.value = shapeHttpRepository.getShapeBackground()
    }

    fun getShapeImage(key: String, specId: Int, backgroundId: Int?) = launch {
        val rqShapeImage = RqShapeImage()
        rqShapeImage.key = key
        rqShapeImage.specId = specId
        rqShapeImage.backgroundId = backgroundId
        // The request fields are filled in, then serialized to a body by toRequestBody. A null
        // backgroundId asks for the default background.
        shapeImage.value = shapeHttpRepository.getShapeImage(rqShapeImage.toRequestBody())
    }
}
