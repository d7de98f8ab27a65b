/*
 * Holds the invoice record and the email-send answer in LiveData that screens observe read-only.
 * Each call runs one request through BaseViewModel.launch, which sets the value on the main thread
 * and only logs when the request fails.
 */
package app.invoice.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.invoice.viewmodel.BaseViewModel
import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.InvoiceRecord
import com.cymezo.invoice.net.request.EmailBody

class InvoiceViewModel : BaseViewModel() {
    /**
     * Written only here; screens read it through recordLiveData.
     */
    private val record = MutableLiveData<InvoiceRecord>()
    private val send = MutableLiveData<BaseResponse>()

    fun recordLiveData(): LiveData<InvoiceRecord> = record

    fun sendLiveData(): LiveData<BaseResponse> = send

    /**
     * Each call starts a new request, so overlapping calls post in the order they finish.
     */
    fun loadRecords() = launch {
        record.value = invoiceApi.invoiceRecord()
    }

    fun sendInvoiceEmail(id: String, email: String) = launch {
        send.value = invoiceApi.updateEmail(id, EmailBody(email))
    }
}
