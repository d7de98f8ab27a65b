/*
 * Exercises the spec search screen with search words and hot words coming from the stub server.
 * The search helper types a word, fires the keyboard's search action and waits until either the
 * result list or the empty view appears. The history helper reads the tags the history layout
 * holds. Between them they cover hot-word clicks, opening a result or a custom spec, keyword
 * stripping, and a history list that is persisted and reloaded by a new screen.
 */
package com.cymezo.pro.view.activity

import android.os.Looper.getMainLooper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.util.AppPreferences
import com.cymezo.pro.view.customView.SearchEditText
import com.cymezo.pro.view.customView.Tag.FlowTagLayout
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

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Before
    fun setUp() = Env.fresh()

    private fun open() = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    /**
     * Sets the text, fires IME_ACTION_SEARCH, and waits up to 5000 ms for one of the two outcome
     * views, so callers can assert right after.
     */
    private fun SearchActivity.search(text: String) {
        val et = findViewById<SearchEditText>(R.id.et_search)
        et.setText(text)
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Env.idleUntil(5000) { findViewById<View>(R.id.rv_spec_list).visibility == View.VISIBLE ||
            findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE }
    }

    private fun SearchActivity.history() = findViewById<FlowTagLayout>(R.id.ft_history).lists

    // SearchActivity: hot words, search by a hot word, history, result -> SpecDetailsActivity; custom spec dialog.
    @Test
    fun searchHotWordAndCustomSpec() {
        val a = open()
        val hot = a.findViewById<FlowTagLayout>(R.id.ft_hot_spec)
        Env.idleUntil(5000) { hot.childCount > 0 }
        assertEquals(View.VISIBLE, hot.visibility)
        assertTrue(hot.lists.containsAll(listOf("一寸", "二寸", "身份证")))
        // Tapping a hot tag fills the search field, runs the search and records the word in
        // history.
        hot.getChildAt(hot.lists.indexOf("二寸")).performClick()
        Env.idleUntil(5000) { a.findViewById<View>(R.id.rv_spec_list).visibility == View.VISIBLE }
        val list = a.findViewById<RecyclerView>(R.id.rv_spec_list)
        assertEquals("二寸", a.findViewById<EditText>(R.id.et_search).text.toString())
        assertEquals(listOf("二寸"), a.history())
        // Measuring and laying out the list makes its rows exist as children before getChildAt
        // reads them.
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("二寸", list.getChildAt(0).findViewById<TextView>(R.id.spec_name).text.toString())
        list.getChildAt(0).performClick()
        val details = shadowOf(a).nextStartedActivity
        assertEquals(SpecDetailsActivity::class.java.name, details.component!!.className)
        // The first result carries its spec through as a serializable extra; spec id 2 belongs to
        // the word searched.
        assertEquals(2, (details.getSerializableExtra("specInfo") as SpecInfoBean).photo_params.spec_id)

        a.findViewById<View>(R.id.btCustom).performClick()
        Env.idleUntil(5000) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etCustomSpecWidth) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etCustomSpecWidth).setText("600")
        dialog.findViewById<EditText>(R.id.etCustomSpecHeight).setText("800")
        dialog.findViewById<View>(R.id.tvCustomSpecConfirm).performClick()
        // Confirming the dialog starts the next screen through the main looper, so it is idled
        // before the intent is read.
        shadowOf(getMainLooper()).idle()
        val custom = shadowOf(a).nextStartedActivity.getSerializableExtra("specInfo") as SpecInfoBean
        assertTrue(custom.isCustom)
        // The custom spec keeps the typed 600 by 800 as its pixel size and gets a background
        // colour filled in.
        assertEquals(listOf("600", "800"), custom.photo_params.px_size)
        assertTrue(custom.photo_params.background_color.isNotEmpty())
        assertFalse(dialog.isShowing)
    }

    // SearchActivity rules: keyword stripping, blank keyword, empty result, ten-word history kept newest first.
    @Test
    fun strippingAndTenWordHistory() {
        val a = open()
        a.search("二/寸.")
        // The field keeps what was typed, while history stores the word with the slash and dot
        // stripped.
        assertEquals("二/寸.", a.findViewById<EditText>(R.id.et_search).text.toString())
        assertEquals(listOf("二寸"), a.history())
        // A word that strips down to nothing is refused with a toast and is not added to history.
        a.search("./?")
        assertEquals("请输入有效内容", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_content).text)
        assertEquals(listOf("二寸"), a.history())
        a.search("无此规格")
        assertTrue(Env.idleUntil(5000) { a.findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE })
        val words = (1..10).map { "w$it" }
        words.forEach { a.search(it) }
        // After twelve distinct words have been searched, only the ten newest remain, newest
        // first, so the first word searched is gone.
        assertEquals(words.reversed(), a.history())
        a.search("w3")
        // Searching w3 again moves it to the front rather than adding a duplicate, so the list
        // stays at ten.
        val expected = listOf("w3", "w10", "w9", "w8", "w7", "w6", "w5", "w4", "w2", "w1")
        assertEquals(expected, a.history())
        assertEquals(expected, AppPreferences(a).getCacheSearchWords())
        // The same list is saved in preferences and shown again by a newly opened screen.
        assertEquals(expected, open().history())
    }
}
