/*
 * Stand-in for the portrait (形象照) part of the app's API (replaces the server behind
 * app/shape/api/ShapeApi2.kt), a Handler of ApiStub under /pro/body/:
 *   GET  body/models      template groups from data/shape_models.json; the example and contour
 *                         images are drawn here from each template's colour
 *   GET  body/specs       data/shape_specs.json
 *   GET  body/background  data/shape_backgrounds.json; each swatch image is drawn from its colour
 *   POST body/pic         {key, spec_id, background_id}: the image uploaded under key (FileStore),
 *                         fitted onto a canvas of the spec's size filled with the chosen background
 *                         (the first one when none is given), stored in FileStore and answered with
 *                         its key and URL
 * Refusals come as HTTP 200 with a code other than 200 and an error, as the client reads them.
 */
package apistub

import com.cymezo.shape.net.bean.RpShapeBackground
import com.cymezo.shape.net.bean.RpShapeImage
import com.cymezo.shape.net.bean.RpShapeModels
import com.cymezo.shape.net.bean.RpShapeSpec
import com.cymezo.shape.net.bean.ShapeBackgroundBean
import com.cymezo.shape.net.bean.ShapeModelBean
import com.cymezo.shape.net.bean.ShapeSpecBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.Color
import java.awt.RenderingHints
import java.awt.geom.Ellipse2D
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object ShapeApi : Handler {
    private val gson = Gson()

    private class Template(val name: String, val color: String)
    private class Group(val groupName: String, val value: List<Template>)
    private class Background(val id: Int, val name: String, val color: String)

    private val groups: List<Group> by lazy { load("shape_models.json", object : TypeToken<List<Group>>() {}) }
    private val specs: List<ShapeSpecBean> by lazy { load("shape_specs.json", object : TypeToken<List<ShapeSpecBean>>() {}) }
    private val backgrounds: List<Background> by lazy { load("shape_backgrounds.json", object : TypeToken<List<Background>>() {}) }

    private var lastImage = 0

    override fun reset() {
        lastImage = 0
    }

    override fun handle(path: String, request: RecordedRequest): MockResponse? {
        val parts = path.trim('/').split('/')
        if (parts[0] != "body" || parts.size < 2) return null
        val get = request.method == "GET"
        return when {
            get && parts.size == 2 && parts[1] == "models" -> ApiStub.json(gson.toJson(models(request)))
            get && parts.size == 5 && parts[1] == "models" -> groupImage(parts[2], parts[3], parts[4])
            get && parts.size == 2 && parts[1] == "specs" -> ApiStub.json(gson.toJson(RpShapeSpec(specs).apply { code = 200 }))
            get && parts.size == 2 && parts[1] == "background" -> ApiStub.json(gson.toJson(backgroundList(request)))
            get && parts.size == 3 && parts[1] == "background" -> backgroundImage(parts[2])
            !get && parts.size == 2 && parts[1] == "pic" -> ApiStub.json(gson.toJson(shapeImage(request)))
            else -> null
        }
    }

    private fun models(request: RecordedRequest) = RpShapeModels(groups.mapIndexed { g, group ->
        ShapeModelBean(group.groupName, group.value.indices.map { i ->
            ShapeModelBean.GroundValue(
                modelUrl = url(request, "body/models/$g/$i/model"),
                contourUrl = url(request, "body/models/$g/$i/contour")
            )
        })
    }).apply { code = 200 }

    private fun backgroundList(request: RecordedRequest) = RpShapeBackground(backgrounds.map {
        ShapeBackgroundBean(it.id, url(request, "body/background/${it.id}"))
    }).apply { code = 200 }

    /** The example photo is a figure in the template's colour; the contour is its outline alone. */
    private fun groupImage(group: String, index: String, kind: String): MockResponse? {
        val template = groups.getOrNull(group.toIntOrNull() ?: -1)?.value?.getOrNull(index.toIntOrNull() ?: -1)
            ?: return null
        val color = Color.decode(template.color)
        val image = BufferedImage(300, 400, BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val head = Ellipse2D.Float(95f, 60f, 110f, 140f)
        val body = java.awt.geom.RoundRectangle2D.Float(40f, 220f, 220f, 200f, 120f, 120f)
        when (kind) {
            "model" -> {
                g.color = Color(0xF2, 0xF2, 0xF2)
                g.fillRect(0, 0, 300, 400)
                g.color = Color(0xF1, 0xC2, 0x9A)
                g.fill(head)
                g.color = color
                g.fill(body)
            }
            "contour" -> {
                g.color = Color.WHITE
                g.stroke = java.awt.BasicStroke(4f)
                g.draw(head)
                g.draw(body)
            }
            else -> return null
        }
        g.dispose()
        return png(image)
    }

    private fun backgroundImage(id: String): MockResponse? {
        val background = backgrounds.firstOrNull { it.id.toString() == id } ?: return null
        val image = BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.decode(background.color)
        g.fillRect(0, 0, 120, 120)
        g.dispose()
        return png(image)
    }

    private fun shapeImage(request: RecordedRequest): RpShapeImage {
        val body = runCatching { gson.fromJson(request.body.readUtf8(), JsonObject::class.java) }.getOrNull()
            ?: return refusal("请求格式错误")
        val key = body.get("key")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val spec = specs.firstOrNull { it.spec_id == body.get("spec_id")?.takeIf { e -> e.isJsonPrimitive }?.asInt }
            ?: return refusal("规格不存在")
        val backgroundId = body.get("background_id")?.takeIf { it.isJsonPrimitive }?.asInt
        val background = (if (backgroundId == null) backgrounds.firstOrNull() else backgrounds.firstOrNull { it.id == backgroundId })
            ?: return refusal("背景不存在")
        val upload = FileStore.get(key) ?: return refusal("原图不存在，请重新上传")
        val photo = ImageIO.read(ByteArrayInputStream(upload)) ?: return refusal("无法识别的图片")

        val width = spec.px_size[0]
        val height = spec.px_size[1]
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        g.color = Color.decode(background.color)
        g.fillRect(0, 0, width, height)
        // 原图等比缩放放在画布中央，其余部分露出背景
        val scale = minOf(width / photo.width.toDouble(), height / photo.height.toDouble())
        val w = (photo.width * scale).toInt()
        val h = (photo.height * scale).toInt()
        g.drawImage(photo, (width - w) / 2, (height - h) / 2, w, h, null)
        g.dispose()

        val out = ByteArrayOutputStream()
        ImageIO.write(image, "jpg", out)
        val resultKey = "shape/${++lastImage}.jpg"
        FileStore.put(resultKey, out.toByteArray())
        return RpShapeImage(RpShapeImage.ShapeImage(key, FileStore.url(request, resultKey))).apply { code = 200 }
    }

    private fun refusal(message: String) = RpShapeImage(null).apply {
        code = 400
        error = message
    }

    private fun png(image: BufferedImage): MockResponse {
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
            .setBody(Buffer().write(out.toByteArray()))
    }

    private fun url(request: RecordedRequest, path: String): String =
        request.requestUrl!!.newBuilder().encodedPath("/pro/$path").query(null).build().toString()

    private fun <T> load(name: String, type: TypeToken<T>): T =
        ApiStub::class.java.classLoader.getResourceAsStream("apistub/data/$name")!!.reader().use {
            gson.fromJson(it, type.type)
        }
}
