/*
 * Declares the invoice API as suspend Retrofit calls. Each call returns the JSON body parsed by
 * Gson into the named model, and a non-2xx reply throws instead of returning.
 */
package com.cymezo.invoice.net

import com.cymezo.invoice.net.model.AddTitleResult
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.Invoice
import com.cymezo.invoice.net.model.InvoiceRecord
import com.cymezo.invoice.net.model.Order
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.EmailBody
import com.cymezo.invoice.net.request.InvoiceBody
import com.cymezo.invoice.net.request.TitleBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface HttpService {

    @GET("invoice/rise")
    suspend fun getTitleList(): Title

    @POST("invoice/rise")
    suspend fun addTitle(@Body body: TitleBody): AddTitleResult


    /**
     * riseId is URL-encoded into the {rise_id} path segment.
     */
    @POST("invoice/rise/{rise_id}/update")
    suspend fun editTitle(
        @Path("rise_id") riseId: Int,
        @Body body: TitleBody
    ): BaseResponse

    @GET("invoice")
    suspend fun invoiceRecord(): InvoiceRecord

    @GET("invoice/order")
    suspend fun order(): Order

    /**
     * This uses the same path as invoiceRecord, and only the POST method and the body tell the two
     * calls apart.
     */
    @POST("invoice")
    suspend fun invoice(@Body body: InvoiceBody): BaseResponse

    /**
     * invoiceId is a String here, unlike riseId, and it fills {invoice_id} just as it does in
     * invoiceDetails.
     */
    @POST("invoice/{invoice_id}/email")
    suspend fun updateEmail(
        @Path("invoice_id") invoiceId: String,
        @Body body: EmailBody
    ): BaseResponse


    @GET("invoice/{invoice_id}/details")
    suspend fun invoiceDetails(@Path("invoice_id") invoiceId: String): Invoice


}
