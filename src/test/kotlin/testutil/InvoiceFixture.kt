package testutil

import apistub.ApiStub
import apistub.ProApi
import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.InvoiceBody
import com.cymezo.invoice.net.request.TitleBody
import com.cymezo.invoice.net.userKey
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Invoice state made as the app makes it: paid orders through ProApi's endpoints, titles and invoices through the invoice client. */
object InvoiceFixture {
    const val KEY = "invoice-user"
    private val http = OkHttpClient()

    /** A file-size order of [KEY] (fee 390), created through /pro/modify_file_order and marked paid unless [paid] is false. */
    fun paidOrder(paid: Boolean = true): String {
        val base = ApiStub.baseUrl
        // modify_file_order refuses when no upload is stored under the given key, so the photo is
        // put at "fx" first.
        http.newCall(Request.Builder().url("$base/files/fx").put(Env.photo().toRequestBody()).build()).execute().close()
        // Asks for a JPEG between 10240 and 20480 bytes.
        val body = """{"key":"fx","file_size":[10240,20480]}""".toRequestBody("application/json".toMediaType())
        val json = http.newCall(Request.Builder().url("$base/pro/modify_file_order").header("User-Key", KEY).post(body).build())
            .execute().use { it.body!!.string() }
        val id = JsonParser.parseString(json).asJsonObject["result"].asJsonObject["order_id"].asString
        // check throws when markPaid returns false, that is for an unknown or already paid order.
        if (paid) check(ProApi.markPaid(id))
        return id
    }

    fun title(name: String, riseKey: String?, default: Boolean = false): Title.DataBean = runBlocking {
        // Each function sets the invoice client's top-level userKey to KEY before making its call.
        userKey = KEY
        // A null riseKey sends type 1, which needs no tax number; otherwise type 0 is sent with
        // the key. default maps to state 1. data!! throws when the title is refused.
        invoiceApi.addTitle(TitleBody(name, if (riseKey == null) 1 else 0, riseKey, "a@b.com", if (default) 1 else 0)).data!!
    }

    fun invoice(riseId: Int, vararg orders: String) = runBlocking {
        userKey = KEY
        check(invoiceApi.invoice(InvoiceBody(riseId, orders.toList())).isSuccess)
    }

    /**
     * orEmpty turns a null data into an empty list.
     */
    fun titles() = runBlocking { userKey = KEY; invoiceApi.getTitleList().data.orEmpty() }

    fun records() = runBlocking { userKey = KEY; invoiceApi.invoiceRecord().data.orEmpty() }
}
