/*
 * Stand-in for the legacy photo service (replaces the server behind
 * com/cymezo/ProfessionalIDPhoto/network/ApiService.kt), a Handler of ApiStub under /legacy/.
 * POST upload takes JSON {spec_id, file: the photo in Base64, version_number}. Image processing is
 * not stood in for: the made photo is the uploaded one, kept in FileStore and handed back with its
 * URL and size. A request without a spec or without a readable photo gets a null result.
 */
package apistub

import com.cymezo.ProfessionalIDPhoto.domain.bean.UploadResultBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO

object LegacyApi : Handler {
    private val gson = Gson()
    private var lastPhoto = 0

    override fun reset() {
        lastPhoto = 0
    }

    override fun handle(path: String, request: RecordedRequest): MockResponse? {
        if (path.trim('/') != "upload" || request.method != "POST") return null
        val body = try {
            gson.fromJson(request.body.readUtf8(), JsonObject::class.java)
        } catch (e: RuntimeException) {
            null
        }
        val specId = try {
            body?.get("spec_id")?.asInt
        } catch (e: RuntimeException) {
            null
        } ?: return answer(UploadResultBean(400, "缺少规格", null))
        val photo = try {
            Base64.getMimeDecoder().decode(body?.get("file")?.asString.orEmpty())
        } catch (e: RuntimeException) {
            ByteArray(0)
        }
        val image = (if (photo.isEmpty()) null else ImageIO.read(ByteArrayInputStream(photo)))
            ?: return answer(UploadResultBean(400, "无法识别照片", null))
        val key = "legacy/${++lastPhoto}_$specId.jpg"
        FileStore.put(key, photo)
        return answer(UploadResultBean(200, "ok", UploadResultBean.Result(key, FileStore.url(request, key), image.width, image.height)))
    }

    private fun answer(bean: UploadResultBean): MockResponse = ApiStub.json(gson.toJson(bean))
}
