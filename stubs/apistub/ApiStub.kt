/*
 * Stand-in for the app's own HTTP API, which can't be had here: one MockWebServer on 127.0.0.1,
 * started in-process by the tests and by the start command (README). It points the app's clients
 * at itself through the system properties their base URLs read:
 *   idphoto.api         -> com.cymezo.pro.network.HttpProvider (HttpService, ShapeApi2)
 *   idphoto.invoice.api -> com.cymezo.invoice.net (invoice HttpService)
 *   idphoto.legacy.api  -> com.cymezo.ProfessionalIDPhoto.network.ApiClient (ApiService)
 * Each part of the API is a Handler in this folder; the first one that answers a request wins.
 */
package apistub

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress

interface Handler {
    /** [path] is the request path below this handler's prefix, without the query. */
    fun handle(path: String, request: RecordedRequest): MockResponse?
    fun reset() {}
}

object ApiStub {
    private var server: MockWebServer? = null

    /** Prefix -> handler; the prefixes are the base paths written into the system properties. */
    private val handlers: List<Pair<String, Handler>> = listOf(
        "/files/" to FileStore,
        "/invoice/api/V2/" to InvoiceApi,
        "/legacy/" to LegacyApi,
        "/pro/" to ProApi,
        "/pro/" to ShapeApi
    )

    val baseUrl: String get() = server!!.url("/").toString().trimEnd('/')

    @Synchronized
    fun start(): String {
        server?.let { return baseUrl }
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                for ((prefix, handler) in handlers) {
                    if (!path.startsWith(prefix)) continue
                    val answer = synchronized(this@ApiStub) { handler.handle(path.removePrefix(prefix), request) }
                    if (answer != null) return answer
                }
                return MockResponse().setResponseCode(404).setBody("{\"code\":404,\"error\":\"not found\"}")
            }
        }
        s.start(InetAddress.getByName("127.0.0.1"), 0)
        server = s
        System.setProperty("idphoto.api", "$baseUrl/pro/")
        System.setProperty("idphoto.invoice.api", "$baseUrl/invoice/api/V2/")
        System.setProperty("idphoto.legacy.api", "$baseUrl/legacy/")
        return baseUrl
    }

    /** Clears every handler's state (orders, users, uploads, ...) so that tests start alike. */
    @Synchronized
    fun reset() = handlers.forEach { it.second.reset() }

    fun json(body: String, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
}
