/*
 * Stand-in for the cloud storage behind the upload and download URLs the app's API hands out
 * (the pre-signed OSS URLs of original_oss_url, multi_make_oss_url and the result images):
 * PUT /files/<key> stores the body under the key, GET /files/<key> serves it back.
 */
package apistub

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object FileStore : Handler {
    private val files = HashMap<String, ByteArray>()

    override fun handle(path: String, request: RecordedRequest): MockResponse? {
        val key = path.trim('/')
        if (key.isEmpty()) return null
        return when (request.method) {
            "PUT" -> {
                files[key] = request.body.readByteArray()
                MockResponse().setResponseCode(200)
            }
            "GET" -> files[key]?.let { bytes ->
                MockResponse().setResponseCode(200)
                    .setHeader("Content-Type", contentType(bytes))
                    .setBody(Buffer().write(bytes))
            } ?: MockResponse().setResponseCode(404)
            else -> null
        }
    }

    override fun reset() = files.clear()

    fun get(key: String): ByteArray? = files[key]

    fun put(key: String, bytes: ByteArray) {
        files[key] = bytes
    }

    /** The URL a client reaches [key] at, on the host and port [request] came in on. */
    fun url(request: RecordedRequest, key: String): String =
        request.requestUrl!!.newBuilder().encodedPath("/files/$key").query(null).build().toString()

    private fun contentType(bytes: ByteArray): String = when {
        bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
        bytes.size > 3 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() -> "image/png"
        else -> "application/octet-stream"
    }
}
