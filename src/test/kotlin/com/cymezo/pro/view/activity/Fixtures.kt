/*
 * Shared helpers for the activity tests: they put the apistub server and AppSettings into the
 * state earlier screens would leave, and read back what the user sees. Data set-up goes through
 * HttpProvider.httpService, the client the app itself uses, with JSON bodies built by body; serial
 * uploads bytes and gets a serial, and order builds on serial. open records every controller so
 * close can destroy them and sign the user out, so tests using open should call close afterwards.
 * The view helpers walk view trees for texts and toasts, while idle, later and idleTimed drive the
 * main looper.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import apistub.FileStore
import apistub.ProApi
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.viewmodel.SettingViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testutil.Env
import java.time.Duration

/** Set-up through the API stand-in, as the app's earlier screens would leave it, and what the user sees. */
internal object Fixtures {
    const val KEY = "test-user-key"

    /**
     * Resets the environment and signs in as the fixed KEY, for tests that need an existing user.
     */
    fun user() {
        Env.fresh()
        AppSettings.userKey = KEY
    }

    /** The client settings (prices), loaded as HomeActivity loads them at the start. */
    fun settings() {
        // Zeroing the price first gives the wait meaning: it ends only once loadSettings has
        // written a nonzero price, and check throws if the wait gives up.
        AppSettings.elePrice = 0
        SettingViewModel().loadSettings()
        check(Env.idleUntil { AppSettings.elePrice != 0 })
    }

    /**
     * Nested values, such as the size list below, are turned into JSON by JSONObject.
     */
    private fun body(vararg pairs: Pair<String, Any>) =
        JSONObject(pairs.toMap()).toString().toRequestBody("application/json".toMediaType())

    /**
     * serialNumber and modifyFileOrder are called inside runBlocking and return the body directly;
     * the other calls return a Call that is run with execute.
     */
    fun serial(): String = runBlocking {
        FileStore.put("up-test", byteArrayOf(1, 2, 3))
        HttpProvider.httpService.serialNumber(body("key" to "up-test", "spec_id" to 1, "back_number" to 0)).serial_number
    }

    fun fileSizeOrder(): String = runBlocking {
        FileStore.put("up-size", Env.photo())
        // The range 10240..40960 bytes is 10 to 40 KB.
        HttpProvider.httpService.modifyFileOrder(body("key" to "up-size", "file_size" to listOf(10240, 40960))).result!!.order_id
    }

    /**
     * Each call makes a fresh upload and serial, so no two orders share one; paid ones are marked
     * paid on the server right away.
     */
    fun order(paid: Boolean = false): String =
        HttpProvider.httpService.confirmEleOrder(body("serial_number" to serial(), "back_number" to 0))
            .execute().body()!!.order_id.also { if (paid) ProApi.markPaid(it) }

    fun rechargeOrder(activity: String): String =
        HttpProvider.httpService.createRechargeOrder(body("paid_group" to "balance", "activity" to activity))
            .execute().body()!!.order_id!!

    fun orderIds(): List<String> =
        HttpProvider.httpService.orderList().execute().body()!!.order_list_final_ordered.orEmpty().map { it.order_id }

    fun recharges() = HttpProvider.httpService.rechargeRecord().execute().body()!!.result.orEmpty()

    fun wxPayResult(a: Activity, code: Int) =
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent("wechat_payment_action").putExtra("code", code))

    fun grantCoupons() = HttpProvider.httpService.checkCoupons().execute()

    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * After setup, 300 ms of idling lets start-up requests settle; the controller is recorded for
     * close.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it; Env.idleUntil(300) }

    fun close() {
        // runCatching keeps one controller that its test already destroyed, or that fails to tear
        // down, from stopping the rest.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        AppSettings.userKey = ""
        AppSettings.isLogin = false
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * If the id isn't in the dialog, the error lists the dialog's texts to show what it did
     * contain.
     */
    fun click(dialog: Dialog, id: Int) = requireNotNull(dialog.findViewById<View>(id)) { texts(dialog.window!!.decorView) }.performClick()

    fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /**
     * Only toasts built on the app's custom view give text; the rest are skipped.
     */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .mapNotNull { it.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() }

    fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * First direct child whose subtree holds exactly this text; first throws
     * NoSuchElementException when none does.
     */
    fun row(group: ViewGroup, text: String): View =
        (0 until group.childCount).map { group.getChildAt(it) }.first { text in texts(it) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Blocks for 850 ms of real time without running the looper.
     */
    fun later() = Thread.sleep(850)

    /**
     * Each round advances the looper clock by 50 ms and sleeps 20 ms of real time, so both posted
     * main-thread work and background threads move on; with the default 5000 ms that is at most
     * about 250 rounds. The final done() result is returned, so a time-out yields false.
     */
    fun idleTimed(ms: Long = 5000, done: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < until && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return done()
    }
}
