/*
 * Loads an order from the invoice API inside BaseViewModel's launch and publishes it through
 * LiveData.
 */
package app.invoice.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.Order

class ChooseOrderViewModel : BaseViewModel() {
    val order: MutableLiveData<Order> = MutableLiveData()

    fun fetchOrder()=launch{
        order.value= invoiceApi.order()
    }

}
