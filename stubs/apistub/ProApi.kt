/*
 * Stand-in for the app's own API (replaces the server behind com/cymezo/pro/network/HttpService.kt),
 * a Handler of ApiStub under /pro/. The catalogue (specs, groups, colours, clothes, beauty templates,
 * exams, recharge offers, coupons, links, adverts, problems) and the client settings with the prices
 * (prices.json) come from the files in data/; users, SMS codes, uploads (in FileStore), manufactures,
 * tasks, serial numbers, orders and recharge orders are state, per User-Key header (none: not logged
 * in). Image processing is plain: a made photo is the upload cut to the spec's size with its
 * background (the colour along its border) filled with the chosen colour; a file-size photo is the
 * upload re-encoded into the asked size range. Refusals come as HTTP 200 with a code other than 200
 * and an error, so that the client reads them.
 * Nothing here marks an order or a recharge paid, except balance pay when the balance covers the fee;
 * test code may call markPaid.
 */
package apistub

import com.cymezo.pro.network.model.bean.apiV2.AdverBean
import com.cymezo.pro.network.model.bean.apiV2.AliPayBean
import com.cymezo.pro.network.model.bean.apiV2.AllBeautyResult
import com.cymezo.pro.network.model.bean.apiV2.AppSwitchBean
import com.cymezo.pro.network.model.bean.apiV2.BackgroundColors
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.BindResult
import com.cymezo.pro.network.model.bean.apiV2.ClothesBean
import com.cymezo.pro.network.model.bean.apiV2.ClothesData
import com.cymezo.pro.network.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.pro.network.model.bean.apiV2.CouponResultBean
import com.cymezo.pro.network.model.bean.apiV2.Coupons
import com.cymezo.pro.network.model.bean.apiV2.CustomSpecInfo
import com.cymezo.pro.network.model.bean.apiV2.DeepBeautyTemplate
import com.cymezo.pro.network.model.bean.apiV2.Examination
import com.cymezo.pro.network.model.bean.apiV2.HotSpecsBean
import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import com.cymezo.pro.network.model.bean.apiV2.LinkBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.pro.network.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.pro.network.model.bean.apiV2.ModifyFileOrder
import com.cymezo.pro.network.model.bean.apiV2.MultiUpOriginalBean
import com.cymezo.pro.network.model.bean.apiV2.OrderInfoEleBean
import com.cymezo.pro.network.model.bean.apiV2.OrderListInfoEleBean
import com.cymezo.pro.network.model.bean.apiV2.OrderStateEleBean
import com.cymezo.pro.network.model.bean.apiV2.PhoneNumberBean
import com.cymezo.pro.network.model.bean.apiV2.PhotoParams
import com.cymezo.pro.network.model.bean.apiV2.PlatformBean
import com.cymezo.pro.network.model.bean.apiV2.ProblemBean
import com.cymezo.pro.network.model.bean.apiV2.RechargeOrder
import com.cymezo.pro.network.model.bean.apiV2.RechargePrice
import com.cymezo.pro.network.model.bean.apiV2.RechargeRecord
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.pro.network.model.bean.apiV2.SpecColorBean
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.network.model.bean.apiV2.SpecsGroupBean
import com.cymezo.pro.network.model.bean.apiV2.Task
import com.cymezo.pro.network.model.bean.apiV2.UpOriginalBean
import com.cymezo.pro.network.model.bean.apiV2.UserIDBean
import com.cymezo.pro.network.model.bean.apiV2.UserInfo
import com.cymezo.pro.network.model.bean.apiV2.VerifyResult
import com.cymezo.pro.network.model.bean.apiV2.VersionBean
import com.cymezo.pro.network.model.bean.apiV2.WechatPayBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.random.Random

object ProApi : Handler {
    private val gson = Gson()

    // ---- catalogue (data files) ----

    private class GroupData(val group_name: String = "", val spec_ids: List<Int> = emptyList())
    private class CouponData(
        val coupon_name: String = "", val coupon_type: Int = 0, val coupon_amount: Int = 0, val days: Int = 1,
        val additional_parameters: CouponResultBean.AdditionalParameters = CouponResultBean.AdditionalParameters()
    )
    private class ExamData(val review_type: String = "", val name: String = "", val description: String = "", val fee: Int = 0)
    private class AppData(
        val version_code: Int = 0, val version_name: String = "", val download_url: String = "",
        val phone_number: String = "",
        val wechat_app_id: String = "", val alipay_app_id: String = ""
    )
    private inline fun <reified T> data(name: String): T =
        ApiStub::class.java.classLoader.getResourceAsStream("apistub/data/$name.json")!!.reader(Charsets.UTF_8).use {
            gson.fromJson(it, object : TypeToken<T>() {}.type)
        }

    private val specs: List<SpecInfoBean> by lazy { data("specs") }
    private val groups: List<GroupData> by lazy { data("groups") }
    private val colors: List<SpecColorBean> by lazy { data("colors") }
    private val clothes: List<ClothesData> by lazy { data("clothes") }
    private val templates: List<DeepBeautyTemplate.Template> by lazy { data("beauty_templates") }
    private val exams: List<ExamData> by lazy { data("exams") }
    private val offers: List<RechargePrice.PaidGroupBean> by lazy { data("recharge") }
    private val couponActivities: Map<String, List<CouponData>> by lazy { data("coupons") }
    private val links: Map<String, String> by lazy { data("links") }
    private val adverts: Map<String, List<AdverBean.Adver>> by lazy { data("adverts") }
    private val problems: Map<String, List<ProblemBean.Problem>> by lazy { data("problems") }
    private val app: AppData by lazy { data("app") }
    /** The client settings, prices among them: what app_switch answers and what orders are charged by. */
    private val settings: AppSwitchBean by lazy { data("prices") }

    // ---- state ----

    private class User(val userId: String, val userKey: String) {
        var phone: String? = null
        var wechat: String? = null
        /** Whether the account already had a phone or WeChat bound before its latest login. */
        var boundBefore = false
        var balance = 0
        val coupons = mutableListOf<CouponResultBean>()
        val grantedActivities = mutableSetOf<String>()
    }

    /** A manufactured photo: one result image (a FileStore key) per background colour. */
    private class Made(
        val key: String, val originalKey: String, val spec: PhotoParams,
        val imageKeys: List<String>, val template: String?
    )

    private class Serial(val number: String, val made: Made, val backNumber: Int, val customText: String?)

    /** [colors] are the backgrounds of [imageKeys], one each. */
    private class Order(
        val id: String, val userKey: String, val serial: String, val spec: PhotoParams, val exp: String,
        val imageKeys: List<String>, val colors: List<SpecColorBean>, val backNumber: Int, val fee: Int,
        val couponId: Int?
    ) {
        var paid = false
        val created = System.currentTimeMillis() / 1000
        val extractionCode = "%06d".format(Random.nextInt(1000000))
    }

    private class Recharge(
        val id: String, val userKey: String, val offer: RechargePrice.PaidGroupBean, val fee: Int, val couponId: Int?
    ) {
        var paid = false
        val created = System.currentTimeMillis() / 1000
    }

    private val users = LinkedHashMap<String, User>()
    private val made = HashMap<String, Made>()
    private val madeByOriginal = HashMap<String, Made>()
    private val tasks = HashMap<String, Made>()
    private val serials = HashMap<String, Serial>()
    private val orders = LinkedHashMap<String, Order>()
    private val recharges = LinkedHashMap<String, Recharge>()
    private var counter = 0

    /** The last SMS code sent to each phone number; tests read it to log in. */
    val smsCodes = HashMap<String, String>()

    /** Bodies of the feedback and email requests received, newest last. */
    val feedbacks = mutableListOf<JsonObject>()
    val emails = mutableListOf<JsonObject>()

    override fun reset() {
        users.clear(); made.clear(); madeByOriginal.clear(); tasks.clear(); serials.clear()
        orders.clear(); recharges.clear(); smsCodes.clear(); feedbacks.clear(); emails.clear()
        counter = 0
    }

    /**
     * For tests only: marks an electronic-photo order or a recharge order paid (a recharge adds its
     * value to the balance). Returns false for an unknown or already paid order.
     */
    fun markPaid(orderId: String): Boolean = synchronized(ApiStub) { paid(orderId) }

    private fun paid(orderId: String): Boolean {
        orders[orderId]?.let { order ->
            if (order.paid) return false
            order.paid = true
            users[order.userKey]?.useCoupon(order.couponId)
            return true
        }
        recharges[orderId]?.let { recharge ->
            if (recharge.paid) return false
            recharge.paid = true
            users[recharge.userKey]?.apply {
                balance += recharge.offer.value
                useCoupon(recharge.couponId)
            }
            return true
        }
        return false
    }

    /** For tests: the balance (cents) of the user with this key. */
    fun balanceOf(userKey: String): Int = synchronized(ApiStub) { users[userKey]?.balance ?: 0 }

    /** The user's paid electronic-photo orders (id, spec name, fee, time): what InvoiceApi offers to invoice. */
    fun paidOrders(userKey: String): List<InfoOrderEle> = orders.values.filter { it.userKey == userKey && it.paid }
        .map { InfoOrderEle(order_id = it.id, order_state = true, spec_name = it.spec.spec_name, fee = it.fee, create_time = it.created) }

    private fun User.useCoupon(id: Int?) {
        val index = coupons.indexOfFirst { it.coupon_id == id }
        if (index >= 0) coupons[index] = coupons[index].copy(state = 1)
    }

    // ---- dispatch ----

    /** A request with no User-Key belongs to no account: what needs a user is refused as not logged in. */
    private class NoAccount : RuntimeException()

    override fun handle(path: String, request: RecordedRequest): MockResponse? = try {
        answer(path.trim('/').split('/').map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }, request)
    } catch (e: NoAccount) {
        fail(401, "请先登录")
    }

    private fun answer(p: List<String>, request: RecordedRequest): MockResponse? {
        val get = request.method == "GET"
        val post = request.method == "POST"
        val body: JsonObject by lazy {
            runCatching { gson.fromJson(request.body.readUtf8(), JsonObject::class.java) }.getOrNull() ?: JsonObject()
        }
        val user: User by lazy { userOf(request) }
        fun q(name: String) = request.requestUrl!!.queryParameter(name)
        return when {
            get && p == listOf("version_check") ->
                ok(VersionBean(app.version_code, app.version_name, app.download_url))
            get && p == listOf("phonenumber") -> ok(PhoneNumberBean(app.phone_number))
            get && p == listOf("app_switch") -> ok(settings)
            get && p == listOf("OAuth2", "info") -> ok(UserInfo(UserInfo.Info(
                user.userId, user.phone, user.balance, user.boundBefore)))
            get && p == listOf("user_key") -> newUser().let { ok(UserIDBean(it.userId, it.userKey)) }
            post && p == listOf("feedback") -> { feedbacks += body; ok(BaseCode()) }

            // catalogue
            get && p == listOf("background_color") -> ok(BackgroundColors(colors))
            get && p == listOf("clothes") -> ok(ClothesBean(clothes))
            get && p == listOf("specs_group") -> ok(SpecsGroupBean(groups.map { g ->
                SpecsGroupBean.Group(g.group_name, g.spec_ids.mapNotNull { id -> spec(id) }.map { s ->
                    SpecsGroupBean.SpecInfo(s.spec_id, s.spec_name, s.is_print, s.px_size, s.mm_size)
                })
            }))
            get && p == listOf("hot_specs") -> ok(HotSpecsBean(specs.filter { it.hot_icon }.map { it.photo_params.spec_name }))
            get && p == listOf("home_specs") -> ok(SearchSpecKeyBean(specs.filter { it.hot_icon }))
            get && p.size == 2 && p[0] == "specs" -> search(p[1])
            get && p.size == 2 && p[0] == "specs_by_id" ->
                specs.firstOrNull { it.photo_params.spec_id.toString() == p[1] }?.let { ok(SearchSpecIdBean(it)) }
                    ?: fail(404, "规格不存在")
            get && p.size == 2 && p[0] == "problem" -> ok(ProblemBean(problems[p[1]].orEmpty()))
            get && p.size == 2 && p[0] == "link_resources" ->
                links[p[1]]?.let { ok(LinkBean(it)) } ?: fail(404, "链接不存在")
            get && p == listOf("adver") -> ok(AdverBean(adverts[q("type")].orEmpty()))
            get && p == listOf("review", "infos") ->
                ok(Examination(exams.map { Examination.Exam(it.review_type, it.name, it.description) }))

            // login
            post && p == listOf("OAuth2", "phone", "sms") -> sendCode(body.str("phone"))
            post && p == listOf("OAuth2", "phone") -> phoneLogin(user, body.str("phone"), body.str("code"))
            post && p == listOf("OAuth2", "wechat") -> weChatLogin(user, body.str("code"))

            // coupons
            get && p == listOf("coupons") -> ok(Coupons(user.coupons.toList()))
            post && p.size == 4 && p[0] == "coupons" && p[1] == "activity" && p[3] == "obtain" ->
                grantCoupons(user, p[2])

            // uploads
            get && p == listOf("original_oss_url") -> newUploadKey().let { ok(UpOriginalBean(FileStore.url(request, it), it)) }
            get && p.size == 2 && p[0] == "multi_make_oss_url" -> {
                val key = newUploadKey()
                val n = p[1].toIntOrNull() ?: 0
                ok(MultiUpOriginalBean(List(n) { FileStore.url(request, "${key}_$it") }, key))
            }

            // photos
            post && p == listOf("cutout_beauty_cut") -> manufacture(request, body)?.let { ok(manufactureBean(request, it)) }
                ?: fail(400, "图片不存在，请重新上传")
            post && p == listOf("cutout_beauty_cut", "async") -> manufacture(request, body)?.let {
                val taskId = "t" + next()
                tasks[taskId] = it
                ok(Task(taskId, it.key))
            } ?: fail(400, "图片不存在，请重新上传")
            get && p.size == 3 && p[0] == "cutout_beauty_cut" && p[1] == "async" ->
                tasks[p[2]]?.let { ok(manufactureBean(request, it)) } ?: fail(404, "任务不存在")
            post && p == listOf("cutout_beauty_cut", "serial_number") -> serialNumber(body)
            post && p == listOf("cutout_beauty_cut", "deep_beauty_template") ->
                if (FileStore.get(body.str("key")) == null) fail(400, "图片不存在，请重新上传") else ok(DeepBeautyTemplate(templates))
            post && p == listOf("cutout_beauty_cut", "deep_beauty_all") -> allDeepBeauty(request, body)

            // electronic orders
            post && p == listOf("ele_order") -> confirmOrder(user, body)
            get && p == listOf("multi_back_ele_order") -> ok(OrderListInfoEleBean(
                orders.values.filter { it.userKey == user.userKey }
                    .filter { when (q("order_state")) { "paid" -> it.paid; "unpaid" -> !it.paid; else -> true } }
                    .reversed().map { it.bean(request) }))
            get && p.size == 2 && p[0] == "multi_back_ele_order" ->
                order(user, p[1])?.let { ok(OrderInfoEleBean(it.bean(request))) } ?: fail(404, "订单不存在")
            get && p.size == 2 && p[0] == "order_state" ->
                order(user, p[1])?.let { ok(OrderStateEleBean(it.paid)) } ?: fail(404, "订单不存在")
            get && p.size == 2 && p[0] == "delete_ele_order" ->
                order(user, p[1])?.let { orders.remove(it.id); ok(BaseCode()) } ?: fail(404, "订单不存在")
            post && p.size == 2 && p[0] == "email" -> email(user, p[1], body)
            get && p.size == 2 && p[0] == "alipay" -> order(user, p[1])?.let { aliPay(it.id, it.fee, it.spec.spec_name, it.paid) }
                ?: fail(404, "订单不存在")
            get && p.size == 2 && p[0] == "wechat_pay" -> order(user, p[1])?.let { weChatPay(it.id, it.fee, it.paid) }
                ?: fail(404, "订单不存在")
            get && p.size == 2 && p[0] == "balance_pay" -> balancePay(user, p[1])
            post && p == listOf("modify_file_order") -> modifyFileOrder(user, body)
            post && p == listOf("review", "order") -> reviewOrder(user, body)

            // printing
            post && p == listOf("print_platform_picture_key") ->
                printImage(request, body.str("serial_number"), body.int("back_number"))
            // balance
            get && p == listOf("paid_offer") -> ok(RechargePrice(if (q("paid_group") == "balance") offers else emptyList()))
            post && p == listOf("paid_offer", "order") -> createRecharge(user, body)
            get && p == listOf("paid_offer", "balance", "record") -> rechargeRecord(user, request)
            get && p.size == 4 && p[0] == "paid_offer" && p[1] == "order" && p[3] == "state" ->
                recharge(user, p[2])?.let { ok(OrderStateEleBean(it.paid)) } ?: fail(404, "订单不存在")
            post && p.size == 4 && p[0] == "paid_offer" && p[1] == "order" && p[3] == "detele" ->
                recharge(user, p[2])?.takeIf { !it.paid }?.let { recharges.remove(it.id); ok(BaseCode()) }
                    ?: fail(404, "订单不存在")
            get && p.size == 4 && p[0] == "paid_offer" && p[1] == "pay" && p[2] == "alipay" ->
                recharge(user, p[3])?.let { aliPay(it.id, it.fee, it.offer.name, it.paid) } ?: fail(404, "订单不存在")
            get && p.size == 4 && p[0] == "paid_offer" && p[1] == "pay" && p[2] == "wechat" ->
                recharge(user, p[3])?.let { weChatPay(it.id, it.fee, it.paid) } ?: fail(404, "订单不存在")
            else -> null
        }
    }

    // ---- helpers ----

    private fun ok(bean: BaseCode): MockResponse = ApiStub.json(gson.toJson(bean.apply { code = 200; error = null }))

    private fun fail(code: Int, error: String): MockResponse =
        ApiStub.json(gson.toJson(JsonObject().apply { addProperty("code", code); addProperty("error", error) }))

    private fun JsonObject.str(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun JsonObject.int(name: String, default: Int = 0): Int =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull() ?: default

    private fun JsonObject.bool(name: String): Boolean =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString == "true"

    private fun next() = ++counter

    private fun newUploadKey() = "up" + next() + UUID.randomUUID().toString().take(8)

    private fun spec(id: Int): PhotoParams? = specs.firstOrNull { it.photo_params.spec_id == id }?.photo_params

    private fun userOf(request: RecordedRequest): User {
        val key = request.getHeader("User-Key").orEmpty()
        if (key.isBlank()) throw NoAccount()
        return users.getOrPut(key) { User("u" + next(), key) }
    }

    private fun newUser(): User {
        val key = UUID.randomUUID().toString().replace("-", "")
        return User("u" + next(), key).also { users[key] = it }
    }

    private fun search(word: String): MockResponse {
        val words = word.trim()
        val found = if (words.isEmpty()) emptyList() else specs.filter {
            it.photo_params.spec_name.contains(words) || words.contains(it.photo_params.spec_name)
        }
        return ApiStub.json(gson.toJson(SearchSpecKeyBean(found).apply {
            code = 200
            if (found.isEmpty()) error = "没有找到相关规格"
        }))
    }

    // ---- login ----

    private fun sendCode(phone: String): MockResponse {
        if (!phone.matches(Regex("^1\\d{10}$"))) return fail(400, "手机号格式不正确")
        smsCodes[phone] = (0 until 6).joinToString("") { Random.nextInt(10).toString() }
        return ok(BaseCode())
    }

    /** Binds the phone to the current user, or switches to the account that already has it. */
    private fun phoneLogin(user: User, phone: String, code: String): MockResponse {
        if (code.isEmpty() || smsCodes[phone] != code) return fail(400, "验证码错误")
        smsCodes.remove(phone)
        val account = users.values.firstOrNull { it.phone == phone }
            ?: (if (user.phone == null) user else newUser())
        account.boundBefore = account.phone != null || account.wechat != null
        account.phone = phone
        return ok(BindResult(BindResult.BindUserInfo(account.userId, account.userKey)))
    }

    private fun weChatLogin(user: User, code: String): MockResponse {
        if (code.isEmpty()) return fail(400, "微信授权失败")
        val wechat = "wx:$code"
        val account = users.values.firstOrNull { it.wechat == wechat }
            ?: (if (user.wechat == null) user else newUser())
        account.boundBefore = account.phone != null || account.wechat != null
        account.wechat = wechat
        return ok(BindResult(BindResult.BindUserInfo(account.userId, account.userKey)))
    }

    private fun grantCoupons(user: User, activity: String): MockResponse {
        val list = couponActivities[activity] ?: return fail(404, "活动不存在")
        if (!user.grantedActivities.add(activity)) return fail(400, "已领取过该优惠券")
        val now = System.currentTimeMillis() / 1000
        list.forEach {
            user.coupons += CouponResultBean(
                next(), it.coupon_name, it.coupon_type, it.coupon_amount,
                now + it.days * 86400L, 0, it.additional_parameters
            )
        }
        return ok(BaseCode())
    }

    /** The user's usable coupon [id] of one of [types] whose threshold [amount] reaches, if any. */
    private fun User.coupon(id: Int?, types: List<Int>, amount: Int): CouponResultBean? {
        id ?: return null
        return coupons.firstOrNull {
            it.coupon_id == id && it.state == 0 && it.coupon_type in types &&
                    it.expired_time > System.currentTimeMillis() / 1000 && it.additional_parameters.base_amount <= amount
        }
    }

    // ---- photos ----

    private fun image(bytes: ByteArray): BufferedImage? {
        System.setProperty("java.awt.headless", "true")
        return runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
    }

    private fun jpeg(image: BufferedImage, quality: Float = 0.9f): ByteArray {
        val writer = ImageIO.getImageWritersByFormatName("jpg").next()
        val out = ByteArrayOutputStream()
        ImageIO.createImageOutputStream(out).use { stream ->
            writer.output = stream
            writer.write(null, IIOImage(image, null, null), writer.defaultWriteParam.apply {
                compressionMode = ImageWriteParam.MODE_EXPLICIT
                compressionQuality = quality
            })
        }
        writer.dispose()
        return out.toByteArray()
    }

    private fun scaled(src: BufferedImage, width: Int, height: Int): BufferedImage {
        val out = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            val scale = maxOf(width / src.width.toDouble(), height / src.height.toDouble())
            val w = ceil(src.width * scale).toInt()
            val h = ceil(src.height * scale).toInt()
            drawImage(src, (width - w) / 2, (height - h) / 2, w, h, null)
            dispose()
        }
        return out
    }

    /** The mean colour of the image's outermost pixels, taken as its background. */
    private fun borderColor(image: BufferedImage): Color {
        val points = (0 until image.width).flatMap { listOf(it to 0, it to image.height - 1) } +
            (0 until image.height).flatMap { listOf(0 to it, image.width - 1 to it) }
        val colors = points.map { (x, y) -> Color(image.getRGB(x, y)) }
        return Color(colors.sumOf { it.red } / colors.size, colors.sumOf { it.green } / colors.size, colors.sumOf { it.blue } / colors.size)
    }

    /**
     * The photo made from an upload (JPEG): scaled and centre-cropped to the spec's pixel [size] (the upload's own
     * size where the spec gives none), its background (the pixels close to the colour along the upload's border)
     * filled with [color], from its start to its end colour, top to bottom. A transparent colour (-1) keeps the
     * background; an unreadable upload is kept as it is.
     */
    private fun compose(bytes: ByteArray, color: SpecColorBean?, size: List<String>): ByteArray {
        val src = image(bytes) ?: return bytes
        val width = size.getOrNull(0)?.toIntOrNull()?.takeIf { it > 0 } ?: src.width
        val height = size.getOrNull(1)?.toIntOrNull()?.takeIf { it > 0 } ?: src.height
        val out = scaled(src, width, height)
        if (color != null && color.start_color != -1 && color.enc_color != -1) {
            val background = borderColor(src)
            val start = Color(color.start_color)
            val end = Color(color.enc_color)
            for (y in 0 until height) {
                val t = if (height > 1) y / (height - 1f) else 0f
                val fill = Color((start.red + (end.red - start.red) * t).toInt(), (start.green + (end.green - start.green) * t).toInt(),
                    (start.blue + (end.blue - start.blue) * t).toInt()).rgb
                for (x in 0 until width) {
                    val c = Color(out.getRGB(x, y))
                    if (maxOf(abs(c.red - background.red), abs(c.green - background.green), abs(c.blue - background.blue)) <= 40) {
                        out.setRGB(x, y, fill)
                    }
                }
            }
        }
        return jpeg(out)
    }

    /** [key]'s photo with [text] on a white band [band] pixels high along its bottom, under a new key; [key] itself when there is nothing to draw. */
    private fun withText(key: String, text: String?, band: Int): String {
        val photo = FileStore.get(key)?.let { image(it) }
        if (text.isNullOrEmpty() || band <= 0 || photo == null) return key
        photo.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
            color = Color.WHITE
            fillRect(0, photo.height - band, photo.width, band)
            var fontSize = band / 1.2f
            do {
                font = Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(fontSize)
                fontSize -= 1f
            } while (fontMetrics.stringWidth(text) > photo.width && fontSize > 1f)
            color = Color.BLACK
            drawString(text, (photo.width - fontMetrics.stringWidth(text)) / 2,
                photo.height - band / 2 + (fontMetrics.ascent - fontMetrics.descent) / 2)
            dispose()
        }
        return "${key}_t${next()}".also { FileStore.put(it, jpeg(photo)) }
    }

    /**
     * The upload re-encoded as a JPEG of [min]..[max] bytes where the image allows: the highest quality that fits,
     * else scaled down (too large at the lowest quality) or up (too small at the highest) and tried again.
     */
    private fun fitFileSize(upload: BufferedImage, min: Long?, max: Long?): ByteArray {
        var image = upload
        repeat(8) {
            val encoded = listOf(0.95f, 0.85f, 0.7f, 0.5f, 0.3f, 0.1f).map { jpeg(image, it) }
            encoded.firstOrNull { (min == null || it.size >= min) && (max == null || it.size <= max) }?.let { return it }
            val factor = when {
                max != null && encoded.last().size > max -> 0.7
                min != null && encoded.first().size < min -> 1.4
                else -> return encoded.first()
            }
            image = scaled(image, maxOf((image.width * factor).toInt(), 1), maxOf((image.height * factor).toInt(), 1))
        }
        return jpeg(image)
    }

    private fun customSpec(info: CustomSpecInfo) = PhotoParams(
        background_color = info.background_colors,
        file_size = info.file_size.map { it?.toString() },
        format = info.format,
        mm_size = info.px_size.map { Math.round(it * 25.4 / info.ppi).toString() },
        px_size = info.px_size.map { it.toString() },
        spec_id = 0,
        spec_name = info.name,
        ppi = info.ppi
    )

    private fun makePhoto(originalKey: String, spec: PhotoParams, template: String?): Made? {
        val bytes = FileStore.get(originalKey) ?: return null
        val key = "m" + next()
        val imageKeys = spec.background_color.ifEmpty { listOf(SpecColorBean()) }.mapIndexed { i, color ->
            "${key}_$i".also { FileStore.put(it, compose(bytes, color, spec.px_size)) }
        }
        return Made(key, originalKey, spec, imageKeys, template).also {
            made[key] = it
            madeByOriginal[originalKey] = it
        }
    }

    private fun manufacture(request: RecordedRequest, body: JsonObject): Made? {
        val bean = gson.fromJson(body, ManufactureRequestBean::class.java)
        val spec = bean.custom_spec_info?.let { customSpec(it) } ?: bean.spec_id?.let { spec(it) } ?: return null
        return makePhoto(bean.key, spec, bean.deep_beauty_template)
    }

    private fun manufactureBean(request: RecordedRequest, made: Made): ManufactureBean {
        val size = "{\"width\":${made.spec.px_size.getOrNull(0)},\"height\":${made.spec.px_size.getOrNull(1)}}"
        return ManufactureBean(
            success = true,
            result = made.imageKeys.map { ManufactureBean.Result(FileStore.url(request, it)) },
            beauty_intermediate_result = Base64.getEncoder().encodeToString(size.toByteArray()),
            deep_beauty_template = made.template,
            correctionKey = made.key
        )
    }

    private fun serialNumber(body: JsonObject): MockResponse {
        val key = body.str("key")
        val photo = made[key] ?: madeByOriginal[key]
            ?: spec(body.int("spec_id"))?.let { makePhoto(key, it, null) }
            ?: return fail(400, "制作记录不存在，请重新制作")
        val number = "SN%08d".format(next())
        serials[number] = Serial(number, photo, body.int("back_number"), body.str("custom_text").ifEmpty { null })
        return ok(ManufactureDoneBean(number))
    }

    private fun allDeepBeauty(request: RecordedRequest, body: JsonObject): MockResponse {
        val bytes = FileStore.get(body.str("key")) ?: return fail(400, "图片不存在，请重新上传")
        val spec = spec(body.int("spec_id"))
        return ok(AllBeautyResult(true, templates.map {
            val key = "b" + next()
            FileStore.put(key, compose(bytes, spec?.background_color?.firstOrNull(), spec?.px_size.orEmpty()))
            AllBeautyResult.Result(it.template, FileStore.url(request, key))
        }))
    }

    // ---- orders ----

    private fun order(user: User, id: String) = orders[id]?.takeIf { it.userKey == user.userKey }

    private fun recharge(user: User, id: String) = recharges[id]?.takeIf { it.userKey == user.userKey }

    private fun newOrderId() = "E%010d".format(next())

    private fun Order.bean(request: RecordedRequest) = InfoOrderEle(
        order_id = id,
        serial_number = serial,
        order_state = paid,
        is_print = spec.is_print,
        spec_id = spec.spec_id,
        spec_name = spec.spec_name,
        spec_add_params = InfoOrderEle.SpecAddParams(exp, this.colors),
        px_size = spec.px_size,
        mm_size = spec.mm_size,
        fee = fee,
        url = imageKeys.map { FileStore.url(request, it) },
        back_number = backNumber,
        create_time = created,
        extraction_code = extractionCode
    )

    private fun confirmOrder(user: User, body: JsonObject): MockResponse {
        val serial = serials[body.str("serial_number")] ?: return fail(400, "流水号不存在，请重新制作")
        val backNumber = body.int("back_number")
        // The same rule as the app's preview price (PreviewPhotoActivity.elePrice), from the same settings.
        val clothes = body.bool("change_clothes")
        val templates = body.getAsJsonArray("deep_beauty_template_list")?.size() ?: 0
        var fee = with(settings) {
            when {
                body.int("intensive_beauty_all") > 0 && templates > 1 ->
                    (if (clothes) intensive_beauty_all_clothe_price else intensive_beauty_all_price) * templates
                body.bool("intensive_beauty") -> if (clothes) change_clothe_intensive_beauty_price else intensive_beauty_price
                else -> if (clothes) change_clothe_price else ele_price
            }
        }
        val extras = listOfNotNull("换装".takeIf { clothes }, "精修".takeIf { body.bool("intensive_beauty") },
            "全部精修".takeIf { body.int("intensive_beauty_all") > 0 })
        val couponId = body.get("coupon_id")?.takeIf { !it.isJsonNull }?.asInt
        if (couponId != null) {
            val coupon = user.coupon(couponId, listOf(0, 1), fee) ?: return fail(400, "优惠券不可用")
            fee = maxOf(fee - coupon.coupon_amount, 0)
        }
        val photo = serial.made
        val indices = if (backNumber == -1) photo.imageKeys.indices.toList()
        else listOf(backNumber.coerceIn(0, photo.imageKeys.size - 1))
        val colors = photo.spec.background_color.ifEmpty { listOf(SpecColorBean()) }
        val order = Order(newOrderId(), user.userKey, serial.number, photo.spec, extras.joinToString("，"),
            indices.map { withText(photo.imageKeys[it], serial.customText, photo.spec.custom_text_box_height) },
            indices.map { colors[it] }, backNumber, fee, couponId)
        orders[order.id] = order
        return ok(ConfirmElectronicOrderBean(order.id, fee))
    }

    private fun email(user: User, orderId: String, body: JsonObject): MockResponse {
        val order = order(user, orderId) ?: return fail(404, "订单不存在")
        if (!order.paid) return fail(400, "订单未支付")
        if (body.str("user_email").isBlank()) return fail(400, "请填写邮箱")
        emails += body.deepCopy().apply { addProperty("order_id", orderId) }
        return ok(BaseCode())
    }

    private fun aliPay(id: String, fee: Int, subject: String, paid: Boolean): MockResponse {
        if (paid) return fail(400, "订单已支付")
        val amount = "%d.%02d".format(fee / 100, fee % 100)
        // The string has no sign or sign_type and puts out_trade_no, total_amount and subject at
        // top level; Alipay's app pay expects a signed string that carries these fields inside
        // biz_content, so the real SDK would refuse it.
        return ok(AliPayBean("app_id=${app.alipay_app_id}&method=alipay.trade.app.pay&charset=utf-8" +
                "&out_trade_no=$id&total_amount=$amount&subject=$subject"))
    }

    private fun weChatPay(id: String, fee: Int, paid: Boolean): MockResponse {
        if (paid) return fail(400, "订单已支付")
        val nonce = UUID.randomUUID().toString().replace("-", "")
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val prepay = "wx$id$fee"
        // The signed string leaves out partnerid and the merchant key that WeChat Pay's MD5
        // signing appends, so this sign would not pass WeChat's check.
        val sign = MessageDigest.getInstance("MD5")
            .digest("appid=${app.wechat_app_id}&noncestr=$nonce&package=Sign=WXPay&prepayid=$prepay&timestamp=$timestamp".toByteArray())
            .joinToString("") { "%02X".format(it) }
        return ok(WechatPayBean(app.wechat_app_id, "1900000000", prepay, nonce, timestamp, "Sign=WXPay", sign))
    }

    private fun balancePay(user: User, id: String): MockResponse {
        val order = order(user, id) ?: return fail(404, "订单不存在")
        if (order.paid) return fail(400, "订单已支付")
        if (user.balance < order.fee) return fail(400, "余额不足")
        user.balance -= order.fee
        order.paid = true
        user.useCoupon(order.couponId)
        return ok(BaseCode())
    }

    /** An order for the upload re-encoded into the asked size range (bytes); it carries the photo's pixel and mm size (300 ppi). */
    private fun modifyFileOrder(user: User, body: JsonObject): MockResponse {
        val upload = FileStore.get(body.str("key")) ?: return fail(400, "图片不存在，请重新上传")
        val sizes = body.getAsJsonArray("file_size")?.map { if (it.isJsonNull) null else it.asLong }.orEmpty()
        val photo = fitFileSize(image(upload) ?: return fail(400, "无法识别的图片"), sizes.getOrNull(0), sizes.getOrNull(1))
        val result = image(photo)!!
        val px = listOf(result.width, result.height)
        val spec = PhotoParams(spec_id = -5, spec_name = "修改文件大小", px_size = px.map { it.toString() },
            mm_size = px.map { Math.round(it * 25.4 / 300).toString() })
        val key = "f" + next()
        FileStore.put(key, photo)
        val order = Order(newOrderId(), user.userKey, "", spec, sizes.joinToString("~") { it?.let { b -> (b / 1024).toString() } ?: "" } + "KB",
            listOf(key), listOf(SpecColorBean()), 0, settings.modify_file_price, null)
        orders[order.id] = order
        return ok(ModifyFileOrder(ModifyFileOrder.Result(order.id, 2)))
    }

    private fun reviewOrder(user: User, body: JsonObject): MockResponse {
        val exam = exams.firstOrNull { it.review_type == body.str("review_type") } ?: return fail(400, "审核类型不存在")
        val key = body.str("key")
        if (FileStore.get(key) == null) return fail(400, "图片不存在，请重新上传")
        val spec = PhotoParams(spec_id = -6, spec_name = exam.name + "照片审核")
        val order = Order(newOrderId(), user.userKey, "", spec, "", listOf(key), listOf(SpecColorBean()), 0, exam.fee, null)
        orders[order.id] = order
        return ok(VerifyResult(VerifyResult.Result(order.id, order.fee, 2)))
    }

    /** How many photos of the spec fit on a 6-inch (102×152 mm) sheet. */
    private fun perSheet(spec: PhotoParams): Int {
        val w = spec.mm_size.getOrNull(0)?.toIntOrNull() ?: return 1
        val h = spec.mm_size.getOrNull(1)?.toIntOrNull() ?: return 1
        if (w <= 0 || h <= 0) return 1
        return maxOf((102 / w) * (152 / h), (152 / w) * (102 / h), 1)
    }

    private fun printImage(request: RecordedRequest, number: String, backNumber: Int): MockResponse {
        val serial = serials[number] ?: return fail(400, "流水号不存在")
        val keys = serial.made.imageKeys
        val key = keys[backNumber.coerceIn(0, keys.size - 1)]
        val spec = serial.made.spec
        return ok(PlatformBean(FileStore.url(request, key), key, spec.spec_name, perSheet(spec)))
    }

    // ---- balance ----

    private fun createRecharge(user: User, body: JsonObject): MockResponse {
        val offer = offers.firstOrNull { it.activity == body.str("activity") } ?: return fail(400, "充值活动不存在")
        var fee = offer.price
        val couponId = body.get("coupon_id")?.takeIf { !it.isJsonNull }?.asInt
        if (couponId != null) {
            val coupon = user.coupon(couponId, listOf(8, 9), fee) ?: return fail(400, "优惠券不可用")
            fee = maxOf(fee - coupon.coupon_amount, 0)
        }
        val recharge = Recharge("R%010d".format(next()), user.userKey, offer, fee, couponId)
        recharges[recharge.id] = recharge
        return ok(RechargeOrder(recharge.id))
    }

    private fun rechargeRecord(user: User, request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val limit = url.queryParameter("limit")?.toIntOrNull() ?: 1000
        val page = url.queryParameter("page")?.toIntOrNull() ?: 0
        val list = recharges.values.filter { it.userKey == user.userKey }
            .filter { when (url.queryParameter("state")) { "paid" -> it.paid; "unpaid" -> !it.paid; else -> true } }
            .reversed().drop(page * limit).take(limit)
            .map { RechargeRecord.Record(it.id, it.offer.name, it.offer.value, it.fee, if (it.paid) 1 else 0, it.created) }
        return ok(RechargeRecord(list))
    }
}
