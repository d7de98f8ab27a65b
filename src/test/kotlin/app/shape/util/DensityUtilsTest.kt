package app.shape.util

import com.cymezo.pro.util.stripTrailingZerosHundredths
import com.cymezo.invoice.activity.addSpace
import com.cymezo.invoice.activity.isEmail
import okio.Buffer
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DensityUtilsTest {
    private fun RequestBody.text() = Buffer().also { writeTo(it) }.readUtf8()

    // Rule: toRequestBody sends JSON (a JSONObject as its own text); in pairsToRequestBody the last duplicate key wins.
    @Test
    fun toRequestBody() {
        val body = pairsToRequestBody("phone" to "1", "code" to "2", "phone" to "3")
        assertEquals("application/json; charset=utf-8", body.contentType().toString())
        assertEquals("{\"phone\":\"3\",\"code\":\"2\"}", body.text())
        assertEquals("{\"a\":[1,2]}", JSONObject().put("a", org.json.JSONArray(listOf(1, 2))).toRequestBody().text())
        assertEquals(0xFFFF0000.toInt(), 0x00FF0000.toOpaqueColor())
    }

    // Rule: prices in cents print without trailing zeros; card numbers group by four; e-mail check.
    @Test
    fun textRules() {
        assertEquals(listOf("1.5", "2", "19.99", "0.05"), listOf(150, 200, 1999, 5).map { it.stripTrailingZerosHundredths() })
        assertEquals("1234 5678 ", "12345678".addSpace())
        assertEquals("1234 56", "123456".addSpace())
        assertTrue("a.b-c@mail.example.com".isEmail())
        assertFalse("a@b".isEmail())
        assertFalse("a b@c.com".isEmail())
    }
}
