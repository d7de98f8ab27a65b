/*
 * Builds the camera and spec view models for a given ViewModelStoreOwner, passing each factory the
 * repository from ShapeHttpRepository.getInstance(), so both view models work through that same
 * repository.
 */
package app.shape.api

import androidx.annotation.NonNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.cymezo.shape.ui.viewmodel.ShapeCameraViewModel
import com.cymezo.shape.ui.viewmodel.ShapeSpecViewModel

object ShapeViewModels {
    /**
     * ViewModelProvider returns the owner's existing instance if there is one, so the factory is
     * only used the first time for each owner.
     */
    fun getCameraViewModel(@NonNull owner: ViewModelStoreOwner): ShapeCameraViewModel =
        ViewModelProvider(
            owner,
            ShapeCameraViewModel.ShapeCameraVMFactory(ShapeHttpRepository.getInstance())
        )[ShapeCameraViewModel::class.java]

    fun getSpecViewModel(@NonNull owner: ViewModelStoreOwner): ShapeSpecViewModel =
        ViewModelProvider(
            owner,
            ShapeSpecViewModel.ShapeSpecVMFactory(ShapeHttpRepository.getInstance())
        )[ShapeSpecViewModel::class.java]
}
