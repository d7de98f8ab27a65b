/*
 * Tests the photo editing flow from end to end. made() produces a real manufacture result through
 * PollingManufactureViewModel and the stub server. ProductionActivity is then edited and passes
 * its choices to PreviewPhotoActivity, whose intent in turn opens PayActivity, and the paid
 * order's stored photo is decoded and checked pixel by pixel. pump() moves the main looper on in
 * 500 ms steps while it polls, so delayed work on that looper gets to run. Intents taken with
 * next() are fed to the next screen, so each stage runs on the previous stage's output.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cymezo.ProfessionalIDPhoto.R
import apistub.FileStore
import com.cymezo.pro.network.HttpFactory
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.network.HttpRepository
import com.cymezo.pro.network.model.bean.apiV2.getEmptyFairLevel
import com.cymezo.pro.view.customView.ProductImageView
import com.cymezo.pro.viewmodel.PollingManufactureViewModel
import com.cymezo.pro.viewmodel.ProductionViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Env
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProductionActivityTest {

    @Before
    fun setUp() = Env.fresh()

    /**
     * Each poll idles the main looper for 500 ms of clock time before testing done, within the ms
     * limit passed to Env.idleUntil, 10000 by default.
     */
    private fun pump(ms: Long = 10000, done: () -> Boolean) = Env.idleUntil(ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500)); done() }

    /**
     * Uploads a blank 295 x 413 JPEG, waits for its upload key, starts a manufacture task and
     * waits for its result. It then packs the spec, key, result and intensive flag into the intent
     * that opens ProductionActivity.
     */
    private fun made(specId: Int, intensive: Boolean): Intent {
        val vm = PollingManufactureViewModel()
        vm.upImage(ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(295, 413, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray())
        pump { vm.upKey.value != null }
        // The intensive path passes no fair level; the normal path passes an empty one.
        vm.createManufactureTask(specId, vm.upKey.value!!, fair_level = if (intensive) null else getEmptyFairLevel())
        pump { vm.result.value != null }
        // runBlocking runs the suspending spec lookup on the test thread.
        val spec = runBlocking { HttpRepository.getInstance(HttpFactory()).searchSpecById(specId) }.result!!
        return Intent().putExtra("specInfo", spec).putExtra("imageKey", vm.upKey.value)
            .putExtra("manufacture", vm.result.value).putExtra("isIntensiveBeauty", intensive)
    }

    /**
     * Waits until the list has laid out at least one child, so getChildAt returns a real row.
     */
    private fun Activity.list(id: Int): RecyclerView {
        pump { findViewById<RecyclerView>(id)?.let { it.childCount > 0 } == true }
        return findViewById(id)
    }

    private fun Activity.next(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the loop keeps the one it found.
        pump { next = shadowOf(this).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Looks for the last showing dialog that contains the view, waiting until one appears; other
     * dialogs may still be listed.
     */
    private fun dialogView(id: Int): View {
        val find = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }
        pump { find() != null }
        return find()!!.findViewById(id)
    }

    // ProductionActivity: clothes, background, beauty and custom text -> PreviewPhotoActivity -> PayActivity with a
    // serial number and the fee the order is charged; the order's photo carries the custom text.
    @Test
    fun editPreviewAndPay() {
        Fixtures.settings()
        AppSettings.userKey = Fixtures.KEY
        val a = Robolectric.buildActivity(ProductionActivity::class.java, made(11, false)).setup().get()
        val pager = a.findViewById<ViewPager2>(R.id.vpTabContainer)
        a.findViewById<View>(R.id.tv_clothes).performClick()
        a.list(R.id.rvClothes).getChildAt(1).performClick()
        // Picking clothes shows a dialog, and the next tab is clicked only once no dialog is
        // showing.
        pump { ShadowDialog.getShownDialogs().none { it.isShowing } }
        a.findViewById<View>(R.id.tv_back_color).performClick()
        a.list(R.id.rvBackgroundColor).getChildAt(2).performClick()
        a.findViewById<View>(R.id.tv_beauty).performClick()
        // The beauty tab is pager page 1; waiting for its views avoids clicking before the page is
        // built.
        pump { pager.currentItem == 1 && a.findViewById<View>(R.id.ivOneButtonBeauty) != null }
        // a slider opened after another one changes only its own value
        a.findViewById<View>(R.id.llBeautyWhitening).performClick()
        a.findViewById<SeekBar>(R.id.seekBarBeauty).progress = 7
        a.findViewById<View>(R.id.ivBeautyConfirm).performClick()
        a.findViewById<View>(R.id.llBeautyMicrodermabrasion).performClick()
        // Idling delivers pending updates before whitening is read; 7 is the value set on the
        // first slider.
        shadowOf(getMainLooper()).idle()
        assertEquals(7, ViewModelProvider(a)[ProductionViewModel::class.java].fairLevel.value!!.skinwhite)
        a.findViewById<View>(R.id.ivOneButtonBeauty).performClick()
        a.findViewById<View>(R.id.ivCustomText).performClick()
        (dialogView(R.id.etCustomText) as EditText).setText("张三")
        dialogView(R.id.tvCustomTextConfirm).performClick()
        assertEquals("张三", a.findViewById<ProductImageView>(R.id.iv_photo).customText)
        // tvRetake leads to PreviewPhotoActivity here, carrying the edits as extras.
        a.findViewById<View>(R.id.tvRetake).performClick()
        val preview = a.next()
        assertEquals(PreviewPhotoActivity::class.java.name, preview.component!!.className)
        assertEquals("张三", preview.getStringExtra("customText"))
        // backNumber 2 and clothe m_suit_black follow from the rows picked at indexes 2 and 1
        // above.
        assertEquals(2, preview.getIntExtra("backNumber", -1))
        assertEquals("m_suit_black", preview.getStringExtra("clothe"))
        // A result with backClotheTab set sends the pager to page 3.
        shadowOf(a).receiveResult(preview, Activity.RESULT_OK, Intent().putExtra("backClotheTab", true))
        assertEquals(3, pager.currentItem)

        val p = Robolectric.buildActivity(PreviewPhotoActivity::class.java, preview).setup().get()
        // The spec line shows the spec name together with the 295 x 413 pixel size of the uploaded
        // image.
        assertEquals("简历照  295×413px", p.findViewById<TextView>(R.id.tvPreviewSpec).text.toString())
        p.findViewById<View>(R.id.tvPreviewSave).performClick()
        val pay = p.next()
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertTrue(pay.getStringExtra("serial_number")!!.startsWith("SN"))
        assertEquals(2, pay.getIntExtra("back_number", -1))
        assertTrue(pay.getBooleanExtra("change_clothes", false))

        // The preview's pay intent is used as it is, so the fee shown comes from what the preview
        // passed.
        val payScreen = Fixtures.open(PayActivity::class.java, pay).get()
        // 24.9 matches the 2490 cents that the created order is charged below.
        assertEquals("¥ 24.9", payScreen.findViewById<TextView>(R.id.tv_pay_fee).text.toString())
        payScreen.findViewById<View>(R.id.btn_pay).performClick()
        pump { Fixtures.orderIds().isNotEmpty() }
        // The order is read back through the app's own HTTP service, and its first photo URL
        // points into the stub file store.
        val order = HttpProvider.httpService.orderInfoEle(Fixtures.orderIds()[0]).execute().body()!!.result!!
        assertEquals(2490, order.fee)
        val photo = ImageIO.read(FileStore.get(order.url[0].substringAfter("/files/"))!!.inputStream())
        assertEquals(295 to 413, photo.width to photo.height)
        // a white band 60 px high along the bottom, with dark text in its middle
        assertEquals(0xFFFFFF, photo.getRGB(3, 410) and 0xF0F0F0 or 0x0F0F0F)
        // Infix and binds tighter than <, so this tests for a blue byte below 100 somewhere
        // between x 100 and 195 on row 383, which is 30 px into a bottom band starting at row 353.
        assertTrue((100..195).any { photo.getRGB(it, 383) and 255 < 100 })
        // Closes what Fixtures.open left open, since this class has no @After for it.
        Fixtures.close()
    }

    // Intensive beauty: a template is chosen, then IntensiveBeautyPreviewDialog picks the retouched photo to pay for.
    @Test
    fun intensiveBeautyPreviewDialog() {
        val a = Robolectric.buildActivity(ProductionActivity::class.java, made(1, true)).setup().get()
        // With intensive beauty the beauty tab is hidden and the pager starts on page 2, the
        // template list.
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_beauty).visibility)
        assertEquals(2, a.findViewById<ViewPager2>(R.id.vpTabContainer).currentItem)
        val templates = a.list(R.id.intensiveBeautyList)
        assertEquals(3, templates.adapter!!.itemCount)
        // Picks the second of the three templates; its name is asserted below as "fresh".
        templates.getChildAt(1).performClick()
        pump { ShadowDialog.getShownDialogs().none { it.isShowing } }
        a.findViewById<View>(R.id.tvRetake).performClick()
        val preview = a.next()
        assertEquals("fresh", preview.getStringExtra("deep_beauty_template"))
        assertEquals(3, preview.getIntExtra("templateCount", 0))

        val p = Robolectric.buildActivity(PreviewPhotoActivity::class.java, preview).setup().get()
        p.findViewById<View>(R.id.tvPreviewSave).performClick()
        // Before a photo is picked, the price line asks for one and paying only shows a toast.
        assertEquals("请选择照片", (dialogView(R.id.tvPreviewPayPrice) as TextView).text.toString())
        dialogView(R.id.tvPreviewPay).performClick()
        assertEquals("请先选择照片", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_content).text)
        dialogView(R.id.layout_intensive_beauty).performClick()
        // choosing again clears all-beauty, its box included
        val box = dialogView(R.id.cb_all_intensive_beauty) as CheckBox
        // Repeats the click on every poll until the box reads checked.
        pump { dialogView(R.id.v_all_intensive_beauty).performClick(); box.isChecked }
        dialogView(R.id.tv_reelect).performClick()
        assertFalse(box.isChecked)
        // Wall-clock sleeps, not looper idling, separate the next clicks.
        Thread.sleep(350)
        dialogView(R.id.layout_intensive_beauty).performClick()
        Thread.sleep(400)
        dialogView(R.id.tvPreviewPay).performClick()
        val pay = p.next()
        assertTrue(pay.getBooleanExtra("intensive_beauty", false))
        // The pay intent lists the chosen template by name.
        assertEquals(listOf("fresh"), pay.getStringArrayListExtra("deep_beauty_template_list"))
    }
}
