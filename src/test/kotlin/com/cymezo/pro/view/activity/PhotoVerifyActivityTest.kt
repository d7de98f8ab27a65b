/*
 * Tests the photo check flow, a two-step screen: pick an exam from rv_exam, then upload a photo
 * and go on to payment. The step title and the visibility of the exam list show which step is
 * active. Pressing back on the upload step returns to exam selection, and only back on the first
 * step finishes the screen. The photo comes back as a result from ChooseOrderActivity, carrying a
 * URL into the stub file store.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apistub.ApiStub
import apistub.FileStore
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class PhotoVerifyActivityTest {
    @Before
    fun setUp() {
        Env.fresh()
        AppSettings.userKey = "k-verify"
    }

    // Job: exams listed; pick one, import an order photo through the choose-type dialog, verify -> pay for that exam.
    @Test
    fun verifyOrderPhoto() {
        val a = Robolectric.buildActivity(PhotoVerifyActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_exam)
        // The stub serves three exams; the third is picked below.
        assertTrue(Env.idleUntil { rv.adapter!!.itemCount == 3 })
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        a.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("上传照片", a.findViewById<TextView>(R.id.tv_step_title).text.toString())
        a.findViewById<View>(R.id.iv_choose_photo).performClick()
        // The dialog's import option opens ChooseOrderActivity for a result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_import).performClick()
        val choose = shadowOf(a).nextStartedActivityForResult
        assertEquals(ChooseOrderActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The photo bytes are stored before the result names their URL.
        FileStore.put("photo1", "jpeg".toByteArray())
        shadowOf(a).receiveResult(choose.intent, Activity.RESULT_OK, Intent().putExtra("url", ApiStub.baseUrl + "/files/photo1"))
        a.findViewById<View>(R.id.btn_next).performClick()
        var pay: Intent? = null
        // The assignment inside the condition keeps the started intent as soon as one appears.
        assertTrue(Env.idleUntil { pay = shadowOf(a).nextStartedActivity; pay != null })
        assertEquals(PayActivity::class.java.name, pay!!.component!!.className)
        // 690 cents is the fee for the chosen exam.
        assertEquals(690, pay!!.getIntExtra("fee", 0))
        assertTrue(pay!!.getStringExtra("orderId")!!.isNotEmpty())
    }

    // Rule: back on the upload step returns to exam selection; nothing uploads with no photo chosen.
    @Test
    fun stepsAndBack() {
        val c = Robolectric.buildActivity(PhotoVerifyActivity::class.java).setup()
        val a = c.get()
        assertTrue(Env.idleUntil { a.findViewById<RecyclerView>(R.id.rv_exam).adapter!!.itemCount > 0 })
        // The first click on next reaches the upload step; the second finds no photo chosen.
        a.findViewById<View>(R.id.btn_next).performClick()
        a.findViewById<View>(R.id.btn_next).performClick()
        // A plain 300 ms wait gives any upload time to start before the test checks that nothing
        // was launched.
        Env.idleUntil(300)
        assertEquals(null, shadowOf(a).nextStartedActivity)
        a.onBackPressed()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rv_exam).visibility)
        assertEquals("选择考试", a.findViewById<TextView>(R.id.tv_step_title).text.toString())
        assertTrue(!a.isFinishing)
        // On the exam step, back leaves the screen.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
