/*
 * Shows a search screen for photo specs. History words saved in AppPreferences and hot words
 * fetched through SearchViewModel appear as tag clouds. Tapping a tag or submitting the search
 * field runs searchWord, which strips some characters, records the word as the newest history
 * entry and asks the view model for matching specs. LiveData observers registered in initUI then
 * switch the screen between the result list, the tag area and an empty view. The custom-spec
 * dialog gets its background colours from the server on first use and keeps them afterwards.
 */
package com.cymezo.pro.view.activity

import android.content.Intent
import android.text.Selection
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.extensions.ifSuccess
import app.extensions.setThrottledClickListener
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.util.AppPreferences
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.adapter.AdapterSearchSpecsList
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.base.baseAdapter.OnItemClickListener
import com.cymezo.pro.view.customView.SearchEditText
import com.cymezo.pro.view.customView.Tag.FlowTagLayout
import com.cymezo.pro.view.customView.Tag.OnTagClickListener
import com.cymezo.pro.view.dialog.CustomSpecDialog
import com.cymezo.pro.view.dialog.TipDialog
import com.cymezo.pro.viewmodel.SearchViewModel
import com.lxj.xpopup.XPopup
import com.umeng.analytics.MobclickAgent

class SearchActivity : BaseActivity(), OnTagClickListener {

    /**
     * Backing list shared with adapterSpecList. It is only changed in place, so the adapter always
     * sees the current results.
     */
    private var specList: MutableList<SpecInfoBean> = mutableListOf()
    private lateinit var adapterSpecList: AdapterSearchSpecsList
    /**
     * History words, newest first, capped at 10 by opCacheWord and written back to AppPreferences
     * after every change.
     */
    private var cacheLists: MutableList<String> = mutableListOf()
    private var hotWordLists: MutableList<String> = mutableListOf()
    /**
     * Read from the launching intent and passed on unchanged to SpecDetailsActivity and to the
     * custom-spec dialog.
     */
    private var isIntensiveBeauty = false

    /**
     * Built once on first access, so the colours stored on it survive between taps. Neither the
     * back key nor an outside touch closes it.
     */
    private val customSpecDialog by lazy {
        XPopup.Builder(this@SearchActivity)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .autoOpenSoftInput(false)
            .asCustom(CustomSpecDialog(this@SearchActivity))
            .let {
                // The cast gives access to the dialog's own fields, backgrounds and
                // isIntensiveBeauty.
                it as CustomSpecDialog
            }
    }

    private val model by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    override fun getView(): Int =
        R.layout.activity_search

    override fun initUI() {
        isIntensiveBeauty = intent.getBooleanExtra("isIntensiveBeauty", false)

        findViewById<FlowTagLayout>(R.id.ft_history).setOnTagClickListener(this)
        findViewById<FlowTagLayout>(R.id.ft_hot_spec).setOnTagClickListener(this)

        // A stored value of 0 greys out the tip text. The same check in initEvent makes the tip
        // ignore taps.
        if (AppPreferences(this@SearchActivity).getSearchDialog() == 0)
            findViewById<TextView>(R.id.tv_search_tip).setTextColor(
                ContextCompat.getColor(
                    this@SearchActivity,
                    R.color.secondaryTitleTextColor
                )
            )

        cacheLists = AppPreferences(this@SearchActivity).getCacheSearchWords().toMutableList()
        showHistoryWord()

        // The request is made before the observer is attached; its result reaches the observer
        // through hotSpecName.
        model.getHotSpecName()
        model.hotSpecName.observe(this) { data ->
            // Fall back to the bundled words when the server gives no usable hot words
            hotWordLists = if (data == null || data.result.isNullOrEmpty() || 200 != data.code) {
                this@SearchActivity.resources.getStringArray(R.array.cache_word).toMutableList()
            } else {
                // This cast assumes the server list can be modified.
                data.result as MutableList<String>
            }

            findViewById<TextView>(R.id.tv_hot_spec).visibility = View.VISIBLE
            findViewById<FlowTagLayout>(R.id.ft_hot_spec).visibility = View.VISIBLE
            findViewById<FlowTagLayout>(R.id.ft_hot_spec).setLists(hotWordLists)
            findViewById<FlowTagLayout>(R.id.ft_hot_spec).reloadData()
        }

        adapterSpecList = AdapterSearchSpecsList(this, specList)
        adapterSpecList.setOnItemClickListener(object : OnItemClickListener<SpecInfoBean> {
            override fun onItemClick(v: View, position: Int, item: SpecInfoBean) {
                startActivity(Intent(this@SearchActivity, SpecDetailsActivity::class.java).apply {
                    // Reads from specList rather than using item. The adapter shares this list, so
                    // both give the same spec.
                    putExtra("specInfo", specList[position])
                    putExtra("isIntensiveBeauty", isIntensiveBeauty)
                })
            }
        })
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_spec_list).adapter =
            adapterSpecList
        model.searchSpec.observe(this@SearchActivity) { data ->
            dismissProgressBar()
            // Only code 200 changes the screen. Any other code only hides the progress bar set by
            // searchWord.
            when (data.code) {
                200 -> {
                    // An empty result shows the scroll area with the empty view and hides the
                    // history tags, even when history exists.
                    if (data.result.isNullOrEmpty()) {
                        findViewById<android.widget.ScrollView>(R.id.sv1).visibility =
                            android.view.View.VISIBLE
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_spec_list).visibility =
                            android.view.View.GONE

                        findViewById<TextView>(R.id.tv_history).visibility = android.view.View.GONE
                        findViewById<FlowTagLayout>(R.id.ft_history).visibility = android.view.View.GONE
                        findViewById<android.widget.LinearLayout>(R.id.ll_empty).visibility =
                            android.view.View.VISIBLE
                    } else {
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_spec_list).visibility =
                            android.view.View.VISIBLE
                        findViewById<android.widget.ScrollView>(R.id.sv1).visibility =
                            android.view.View.GONE
                        findViewById<android.widget.LinearLayout>(R.id.ll_empty).visibility =
                            android.view.View.GONE
                        // The list is cleared and refilled in place because the adapter holds this
                        // same list object.
                        specList.clear()
                        specList.addAll(data.result)
                        adapterSpecList.notifyDataSetChanged()
                    }
                }
                else -> {
                }
            }
        }

        // Colours reach this observer only through getSpecColors from btCustom. On success they
        // are stored on the dialog so later taps skip the request.
        model.backgroundColors.observe(this@SearchActivity) { data ->
            dismissProgressBar()
            data.ifSuccess {
                customSpecDialog.backgrounds = data.colors
                customSpecDialog.isIntensiveBeauty = isIntensiveBeauty
                customSpecDialog.show()
            }
        }

        // Any failure hides the spinner, so the screen is not left in a loading state.
        model.error.observe(this@SearchActivity) {
            dismissProgressBar()
        }

        MobclickAgent.onEvent(this@SearchActivity, "pro_SearchSpecInfo")
        // An optional starting query. A null or blank value leaves the screen as it is; otherwise
        // it is searched at once.
        val initText = intent.getStringExtra("text")
        initText?.let {
            if (it.isBlank()) return@let
            findViewById<SearchEditText>(R.id.et_search).setText(it)
            searchWord(it)
        }
    }

    override fun initEvent() {
        findViewById<SearchEditText>(R.id.et_search).setOnSearchClickListener(object :
            SearchEditText.OnSearchClickListener {
            override fun onSearchClick(text: String) {
                searchWord(text)
            }
        })
        findViewById<TextView>(R.id.tv_search_tip).setOnClickListener {
            // After the tip has been dismissed through the dialog, further taps do nothing.
            if (AppPreferences(this@SearchActivity).getSearchDialog() == 0) return@setOnClickListener
            XPopup.Builder(this@SearchActivity)
                .asCustom(TipDialog(this@SearchActivity).apply {
                    // Runs when the tip dialog reports its action. It stores the dismissal and
                    // greys the text at once, matching what initUI does on the next launch.
                    setTipDialogListener {
                        AppPreferences(this@SearchActivity).hideSearchDialog()
                        this@SearchActivity.findViewById<TextView>(R.id.tv_search_tip).setTextColor(
                            ContextCompat.getColor(
                                this@SearchActivity,
                                R.color.secondaryTitleTextColor
                            )
                        )
                    }
                })
                .show()
        }
        // The first tap fetches colours, and the observer on backgroundColors opens the dialog.
        // Later taps open it directly with the stored colours.
        findViewById<android.widget.LinearLayout>(R.id.btCustom).setThrottledClickListener {
            MobclickAgent.onEvent(this@SearchActivity, "search_define")
            if (customSpecDialog.backgrounds.isNotEmpty()) {
                customSpecDialog.show()
            } else {
                showProgressBar()
                model.getSpecColors()
            }
        }
    }

    /**
     * Removing before inserting avoids duplicates. For example, [a, b, c] with b becomes [b, a,
     * c]. Each call adds at most one word, so dropping one item is enough to keep the cap: 10
     * words plus a new one gives 11, and the oldest is dropped.
     */
    private fun opCacheWord(text: String) {
        cacheLists.remove(text)
        cacheLists.add(0, text)

        // Keep at most the 10 most recent search words
        if (cacheLists.size > 10) {
            cacheLists.removeAt(cacheLists.size - 1)
        }
        AppPreferences(this@SearchActivity).setCacheSearchWords(cacheLists)
        showHistoryWord()
    }

    /**
     * With no history, the title and divider are hidden along with the tags, so no empty section
     * is shown.
     */
    private fun showHistoryWord() {
        if (cacheLists.size == 0) {
            findViewById<FlowTagLayout>(R.id.ft_history).visibility = View.GONE
            findViewById<TextView>(R.id.tv_history).visibility = View.GONE
            findViewById<View>(R.id.history_divider).visibility = View.GONE
        } else {
            findViewById<FlowTagLayout>(R.id.ft_history).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_history).visibility = View.VISIBLE
            findViewById<View>(R.id.history_divider).visibility = View.VISIBLE
            findViewById<FlowTagLayout>(R.id.ft_history).setLists(cacheLists)
            findViewById<FlowTagLayout>(R.id.ft_history).reloadData()
        }
    }

    /**
     * The tapped layout is compared with each tag cloud so the word is read from that layout's own
     * list.
     */
    override fun onItemClick(parent: FlowTagLayout?, position: Int) {
        if (parent == findViewById<FlowTagLayout>(R.id.ft_history)) {
            searchWord(findViewById<FlowTagLayout>(R.id.ft_history).lists[position])
        } else if (parent == findViewById<FlowTagLayout>(R.id.ft_hot_spec)) {
            searchWord(findViewById<FlowTagLayout>(R.id.ft_hot_spec).lists[position])
        }
    }

    /**
     * The field shows the raw text, while the stripped text is searched and stored. For example,
     * "a/b.c" is displayed but "abc" is searched.
     */
    private fun searchWord(text: String) {
        showSearchText(text)
        // Strip characters that are not allowed in a search query
        val newText = text.replace(".", "")
            .replace("/", "")
            .replace("\\", "")
            .replace("&", "")
            .replace("?", "")
            .replace("^", "")
        // For example, "./?" strips to an empty string. It shows a toast and is neither stored nor
        // sent.
        if (newText.isBlank()) {
            ToastUtil.showToast("请输入有效内容")
            return
        }
        showProgressBar()
        opCacheWord(newText)
        model.getSearchSpec(newText)
    }

    /**
     * Focuses the field and puts the cursor after the last character so the user can keep typing.
     */
    private fun showSearchText(text: String) {
        findViewById<SearchEditText>(R.id.et_search).requestFocus()
        findViewById<SearchEditText>(R.id.et_search).setText(text)
        Selection.setSelection(
            findViewById<SearchEditText>(R.id.et_search).text,
            findViewById<SearchEditText>(R.id.et_search).text!!.length
        )
    }

    /**
     * When results are showing, back returns to the tag area instead of closing. After an empty
     * result the list is already hidden, so back closes the screen.
     */
    override fun onBackPressed() {
        if (findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_spec_list).visibility == android.view.View.VISIBLE) {
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_spec_list).visibility =
                android.view.View.GONE
            findViewById<android.widget.ScrollView>(R.id.sv1).visibility =
                android.view.View.VISIBLE
        } else super.onBackPressed()
    }

}
