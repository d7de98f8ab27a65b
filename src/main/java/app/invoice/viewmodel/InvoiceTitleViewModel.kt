/*
 * Fetches the invoice title through API inside launch and exposes it as LiveData; open for
 * subclassing.
 */
package app.invoice.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.Title

open class InvoiceTitleViewModel : BaseViewModel() {
    val title: MutableLiveData<Title> = MutableLiveData()
    fun fetchTitle() = launch {
        title.value = invoiceApi.getTitleList()
    }
}
