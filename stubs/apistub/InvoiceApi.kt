/*
 * Stand-in for the invoice service (replaces the server behind com/cymezo/invoice/net/HttpService.kt),
 * a Handler of ApiStub under /invoice/api/V2/. State per User-Key header: titles, invoices; the orders
 * open to invoicing are the user's paid orders in ProApi not yet in a pending or issued invoice.
 * Refusals come as HTTP 200 with a code other than 200 and a msg, so that the client reads them
 * (suspend calls throw on other HTTP codes).
 */
package apistub

import com.cymezo.invoice.net.model.AddTitleResult
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.Invoice
import com.cymezo.invoice.net.model.InvoiceRecord
import com.cymezo.invoice.net.model.Order
import com.cymezo.invoice.net.model.Title
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

object InvoiceApi : Handler {
    private val gson = Gson()
    private val emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$".toRegex()
    private val taxKeyRegex = "^[0-9A-Z]{15,20}$".toRegex()

    private class User {
        val titles = mutableListOf<Title.DataBean>()
        val invoices = mutableListOf<Invoice.DataBean>()
    }

    private val users = mutableMapOf<String, User>()
    private var lastTitleId = 0
    private var lastInvoiceId = 0

    override fun reset() {
        users.clear()
        lastTitleId = 0
        lastInvoiceId = 0
    }

    override fun handle(path: String, request: RecordedRequest): MockResponse? {
        val parts = path.trim('/').split('/')
        if (parts[0] != "invoice") return null
        val key = request.getHeader("User-Key").orEmpty()
        if (key.isBlank()) return answer(response(401, "请先登录"))
        val user = users.getOrPut(key) { User() }
        val post = request.method == "POST"
        return when {
            parts.size == 1 && post -> answer(issue(key, user, body(request)))
            parts.size == 1 -> answer(records(user))
            parts.size == 2 && parts[1] == "order" -> answer(Order().apply {
                ok()
                data = openOrders(key, user).toMutableList()
            })
            parts.size == 2 && parts[1] == "rise" && post -> answer(addTitle(user, body(request)))
            parts.size == 2 && parts[1] == "rise" -> answer(Title().apply {
                ok()
                data = user.titles.toMutableList()
            })
            parts.size == 4 && parts[1] == "rise" && parts[3] == "update" && post ->
                answer(editTitle(user, parts[2].toIntOrNull(), body(request)))
            parts.size == 3 && parts[2] == "email" && post -> answer(resend(user, parts[1], body(request)))
            parts.size == 3 && parts[2] == "details" -> answer(details(user, parts[1]))
            else -> null
        }
    }

    private fun addTitle(user: User, body: JsonObject): BaseResponse {
        val title = Title.DataBean()
        fillTitle(title, body)?.let { return it }
        title.rise_id = ++lastTitleId
        setDefault(user, title)
        user.titles.add(title)
        return AddTitleResult().apply {
            ok()
            data = title
        }
    }

    private fun editTitle(user: User, id: Int?, body: JsonObject): BaseResponse {
        val title = user.titles.firstOrNull { it.rise_id == id } ?: return response(404, "抬头不存在")
        val edited = Title.DataBean().apply { rise_id = title.rise_id }
        fillTitle(edited, body)?.let { return it }
        setDefault(user, edited)
        user.titles[user.titles.indexOf(title)] = edited
        return response(200, "修改成功")
    }

    /** Copies the request's fields into [title]; answers a refusal if one is missing or wrong. */
    private fun fillTitle(title: Title.DataBean, body: JsonObject): BaseResponse? {
        title.rise_name = str(body, "rise_name")?.trim()
        title.rise_type = body.get("rise_type")?.takeIf { !it.isJsonNull }?.asInt ?: -1
        title.rise_key = str(body, "rise_key")?.trim()?.uppercase()
        title.email = str(body, "email")?.trim()
        title.state = if (body.get("state")?.takeIf { !it.isJsonNull }?.asInt == 1) 1 else 0
        return when {
            title.rise_name.isNullOrEmpty() -> response(400, "请填写发票抬头")
            title.rise_type != 0 && title.rise_type != 1 -> response(400, "抬头类型有误")
            title.rise_type == 0 && title.rise_key.isNullOrEmpty() -> response(400, "请填写税号")
            !title.email.orEmpty().matches(emailRegex) -> response(400, "邮箱格式不正确")
            else -> {
                if (title.rise_type == 1) title.rise_key = null
                null
            }
        }
    }

    /** One default title at most: a new default clears the others; the first title is the default. */
    private fun setDefault(user: User, title: Title.DataBean) {
        if (title.state == 1) user.titles.forEach { it.state = 0 }
        if (user.titles.none { it.state == 1 && it.rise_id != title.rise_id }) title.state = 1
    }

    private fun openOrders(key: String, user: User): List<Order.DataBean> {
        val taken = user.invoices.filter { it.state != 2 }.flatMap { it.orders.orEmpty() }.toSet()
        return ProApi.paidOrders(key).filter { it.order_id !in taken }.map {
            Order.DataBean().apply {
                order_id = it.order_id
                name = it.spec_name
                fee = it.fee
                create_time = it.create_time
            }
        }
    }

    private fun issue(key: String, user: User, body: JsonObject): BaseResponse {
        val title = user.titles.firstOrNull { it.rise_id == body.get("rise_id")?.takeIf { !it.isJsonNull }?.asInt }
            ?: return response(404, "抬头不存在")
        val ids = body.getAsJsonArray("order_ids")?.map { it.asString }?.distinct().orEmpty()
        if (ids.isEmpty()) return response(400, "请选择要开票的订单")
        val open = openOrders(key, user).associateBy { it.order_id }
        if (ids.any { it !in open }) return response(400, "订单不可开票")
        user.invoices.add(0, Invoice.DataBean().apply {
            invoice_id = String.format("FP%08d", ++lastInvoiceId)
            rise_name = title.rise_name
            rise_key = title.rise_key
            email = title.email
            fee = ids.sumOf { open.getValue(it).fee }
            orders = ids
            create_time = System.currentTimeMillis() / 1000
        })
        return response(200, "已提交开票")
    }

    /** Answers the records as they stand, then processes the pending ones: a wrong tax number fails. */
    private fun records(user: User): BaseResponse {
        val answer = InvoiceRecord().apply {
            ok()
            data = user.invoices.map { gson.fromJson(gson.toJson(it), Invoice.DataBean::class.java) }.toMutableList()
        }
        user.invoices.filter { it.state == 0 }.forEach {
            if (it.rise_key == null || it.rise_key!!.matches(taxKeyRegex)) {
                it.state = 1
            } else {
                it.state = 2
                it.remark = "税号有误，请核对后重新开票"
            }
        }
        return answer
    }

    private fun resend(user: User, id: String, body: JsonObject): BaseResponse {
        val invoice = user.invoices.firstOrNull { it.invoice_id == id } ?: return response(404, "发票不存在")
        val email = str(body, "email")?.trim().orEmpty()
        return when {
            !email.matches(emailRegex) -> response(400, "邮箱格式不正确")
            invoice.state != 1 -> response(400, "发票尚未开具成功")
            else -> {
                invoice.email = email
                response(200, "已发送到$email")
            }
        }
    }

    private fun details(user: User, id: String): BaseResponse {
        val invoice = user.invoices.firstOrNull { it.invoice_id == id } ?: return response(404, "发票不存在")
        return Invoice().apply {
            ok()
            data = invoice
        }
    }

    private fun body(request: RecordedRequest): JsonObject =
        runCatching { gson.fromJson(request.body.readUtf8(), JsonObject::class.java) }.getOrNull() ?: JsonObject()

    private fun str(body: JsonObject, name: String): String? = body.get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun BaseResponse.ok() {
        code = 200
        msg = "success"
    }

    private fun response(code: Int, msg: String) = BaseResponse().also {
        it.code = code
        it.msg = msg
    }

    private fun answer(response: BaseResponse): MockResponse = ApiStub.json(gson.toJson(response))
}
