/*
 * Produces the OrderViewModel scoped to the given activity as a () -> ViewModel function.
 */
package com.cymezo.pro.view.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.pro.viewmodel.OrderViewModel

class OrderDetailsViewModelProducer(
    private val activity: ComponentActivity
): () -> ViewModel {
    override fun invoke(): ViewModel {
        // ViewModelProvider returns any instance already held in the activity's store, so repeated
        // calls share one view model.
        return ViewModelProvider(activity).get(OrderViewModel::class.java)
    }
}
