/*
 * Issues invoices and saves invoice titles by launching coroutines on invoiceApi and posting each
 * reply to its own LiveData for observers. selectTitle picks the title to preselect; each private
 * helper scans in list order and returns the first match or null, letting the elvis chain fall
 * through.
 */
package app.invoice.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.AddTitleResult
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.InvoiceBody
import com.cymezo.invoice.net.request.TitleBody

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class IssuesInvoiceViewModel : InvoiceTitleViewModel() {
    val issuesResult = MutableLiveData<BaseResponse>()
    val addTitleResult = MutableLiveData<AddTitleResult>()

    fun addTitle(title: TitleBody): Job{
        return launch { addTitleResult.postValue(invoiceApi.addTitle(title)) }
    }

    // With several titles: the one matching the id, else the default one, else the first.
    fun selectTitle(data: List<Title.DataBean>, currentTitleId: Int?): Title.DataBean{
        // Data must be non-empty, since every branch can reach first(); a single title is returned
        // without checking the id.
        return if(data.size > 1){
            currentTitleId?.let { id -> findTitleById(data, id)} ?: findDefaultTitle(data) ?: data.first()
        }else{
            data.first()
        }
    }

    private fun findTitleById(list: List<Title.DataBean>, currentTitleId: Int): Title.DataBean?{
        for (title in list){
            if(title.rise_id == currentTitleId){
                return title
            }
        }
        return null
    }

    private fun findDefaultTitle(list: List<Title.DataBean>): Title.DataBean?{
        for(title in list){
            if (title.state == 1){
                return title
            }
        }
        return null
    }

    fun issuesInvoice(titleId: Int, orders: List<String>):Job{
        // The returned Job lets the caller cancel or await the request; postValue works from any
        // thread.
        return launch{ issuesResult.postValue(invoiceApi.invoice(InvoiceBody(titleId, orders))) }
    }
}
