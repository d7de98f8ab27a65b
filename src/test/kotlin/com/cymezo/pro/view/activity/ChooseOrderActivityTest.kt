/*
 * Seeds orders on the apistub server through the app's own HttpProvider calls, then opens
 * ChooseOrderActivity and checks which orders it lists and which url it returns. The order helper
 * turns an uploaded key into a serial, confirms it into an order with a given back_number and can
 * mark it paid; url reads the order's photo urls back for comparison. The list loads
 * asynchronously, so each check first pumps the looper until the adapter has items or the empty
 * layout shows.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apistub.FileStore
import apistub.ProApi
import app.shape.util.pairsToRequestBody
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.HttpProvider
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
class ChooseOrderActivityTest {
    @Before
    fun setUp() {
        Env.fresh()
        AppSettings.userKey = "k-choose"
        // Bytes under the key that order passes to manufactureDone.
        FileStore.put("orig", "jpeg".toByteArray())
    }

    private fun order(backNumber: Int, paid: Boolean): String {
        val sn = HttpProvider.httpService.manufactureDone(pairsToRequestBody("key" to "orig", "spec_id" to 1)).execute().body()!!.serial_number
        // In these tests back_number 1 gives an order that returns its photo at once, while -1
        // gives one whose dialog lists three photos.
        val id = HttpProvider.httpService.confirmEleOrder(pairsToRequestBody("serial_number" to sn, "back_number" to backNumber)).execute().body()!!.order_id
        // markPaid sets the order paid on the server directly, with no payment flow.
        if (paid) ProApi.markPaid(id)
        return id
    }

    private fun url(id: String) = HttpProvider.httpService.orderInfoEle(id).execute().body()!!.result!!.url!!

    // Job: only paid orders are listed; a one-photo order returns its photo url.
    @Test
    fun returnsPaidOrderPhoto() {
        order(0, false)
        val paid = order(1, true)
        val a = Robolectric.buildActivity(ChooseOrderActivity::class.java).setup().get()
        assertTrue(Env.idleUntil { a.findViewById<RecyclerView>(R.id.ryOrderList).adapter!!.itemCount > 0 })
        // Two orders exist but only the paid one is listed.
        assertEquals(1, a.findViewById<RecyclerView>(R.id.ryOrderList).adapter!!.itemCount)
        a.findViewById<View>(R.id.btnSelectPhoto).performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(url(paid)[0], shadowOf(a).resultIntent.getStringExtra("url"))
    }

    // Rule: a multi-background order asks which photo in a dialog; no paid order shows the empty hint.
    @Test
    fun multiPhotoDialogAndEmpty() {
        val empty = Robolectric.buildActivity(ChooseOrderActivity::class.java).setup().get()
        assertTrue(Env.idleUntil { empty.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE })
        // With nothing to choose, tapping select must leave the screen open.
        empty.findViewById<View>(R.id.btnSelectPhoto).performClick()
        assertTrue(!empty.isFinishing)
        val id = order(-1, true)
        val a = Robolectric.buildActivity(ChooseOrderActivity::class.java).setup().get()
        assertTrue(Env.idleUntil { a.findViewById<RecyclerView>(R.id.ryOrderList).adapter!!.itemCount > 0 })
        assertEquals(View.GONE, a.findViewById<View>(R.id.emptyLayout).visibility)
        a.findViewById<View>(R.id.btnSelectPhoto).performClick()
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_photo)
        assertEquals(3, rv.adapter!!.itemCount)
        // The dialog's list gets no layout pass on its own under Robolectric, so measuring and
        // laying it out creates the view holders to click.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        // Position 1 picks the second photo, which must come back as url[1].
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(a.isFinishing)
        assertEquals(url(id)[1], shadowOf(a).resultIntent.getStringExtra("url"))
    }
}
