/*
 * Runs a form for a company or personal invoice title and adds a new title or edits the one passed
 * in. A new title goes through the view model's addTitle, and addTitleResult is observed into
 * onSaved. An edit calls the API inside the view model's launch and gives the response to the same
 * onSaved. The tax-number row shows only while the company option is checked.
 */
package com.cymezo.invoice.activity

import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import app.invoice.viewmodel.IssuesInvoiceViewModel
import com.cymezo.invoice.R
import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.TitleBody
import kotlinx.android.synthetic.main.activity_add_title.*

// Adds a title, or edits the one passed as the "title" extra.
class AddTitleActivity : BaseActivity() {

    private val model by viewModels<IssuesInvoiceViewModel>()
    // Null when the extra is missing or is not a Title.DataBean, and null puts the screen in add
    // mode.
    private val editing by lazy { intent.getSerializableExtra("title") as? Title.DataBean }

    override fun getLayoutId(): Int = R.layout.activity_add_title

    override fun initUI() {
        editing?.let {
            setTitle(R.string.invoice_edit_title)
            // rise_type 0 checks the company option; any other value checks personal.
            if (it.rise_type == 0) rbCompany.isChecked = true else rbPersonal.isChecked = true
            etRiseName.setText(it.rise_name)
            etRiseKey.setText(it.rise_key)
            etEmail.setText(it.email)
            cbDefault.isChecked = it.state == 1
        }
        // Runs after the fields are filled, so an edited personal title hides the tax-number row.
        // With no edit, the row follows whichever option the layout checks.
        layoutRiseKey.visibility = if (rbCompany.isChecked) View.VISIBLE else View.GONE
    }

    override fun initEvent() {
        rgRiseType.setOnCheckedChangeListener { _, checkedId ->
            layoutRiseKey.visibility = if (checkedId == R.id.rbCompany) View.VISIBLE else View.GONE
        }
        btSave.onClickListener {
            it.hideKeyboard()
            save()
        }
    }

    override fun dataProcessing() {
        model.addTitleResult.observe(this, ::onSaved)
    }

    private fun save() {
        val type = if (rbCompany.isChecked) 0 else 1
        val body = TitleBody(
            etRiseName.text.toString().trim(),
            type,
            if (type == 0) etRiseKey.text.toString().trim() else null,
            etEmail.text.toString().trim(),
            if (cbDefault.isChecked) 1 else 0
        )
        val old = editing
        if (old == null) {
            model.addTitle(body)
        } else {
            // Edits do not go through addTitleResult, so onSaved is called directly with the
            // editTitle response.
            model.launch { onSaved(invoiceApi.editTitle(old.rise_id, body)) }
        }
    }

    private fun onSaved(result: BaseResponse) {
        if (result.isSuccess) {
            Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show()
            // The screen closes only on success; on failure it stays open so the user can retry.
            finish()
        } else {
            Toast.makeText(this, result.msg ?: "保存失败", Toast.LENGTH_SHORT).show()
        }
    }
}
