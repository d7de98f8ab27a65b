/*
 * Runs the login screen, where the user signs in with a phone number and SMS code or with WeChat
 * authorization. Every entry point is gated on the agreement checkbox. Click handlers set up in
 * initEvent call LoginViewModel, and initUI observes its sendCodeResult, bindResult and error
 * LiveData. A successful bind stores the user key, user id and login flag in AppSettings, then
 * finishes with RESULT_OK. A WeChat authorization delivered through GlobalData.wxAuthResult
 * becomes a bindWechat call, and a 60-second CountDownTimer stops repeated code sends.
 */
package com.cymezo.pro.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.extensions.setHintStyle
import app.extensions.setThrottledClickListener
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.ProApplication
import com.cymezo.ProfessionalIDPhoto.R.id.btLogin
import com.cymezo.ProfessionalIDPhoto.R.id.btSend
import com.cymezo.ProfessionalIDPhoto.R.id.cbAgreement
import com.cymezo.ProfessionalIDPhoto.R.id.etCode
import com.cymezo.ProfessionalIDPhoto.R.id.etPhone
import com.cymezo.ProfessionalIDPhoto.R.id.iv_warning
import com.cymezo.ProfessionalIDPhoto.R.id.layoutWeChat
import com.cymezo.ProfessionalIDPhoto.R.id.tvAgreement
import com.cymezo.pro.config.AppConfig
import com.cymezo.pro.config.GlobalData
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.model.bean.apiV2.BindResult
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.viewmodel.LoginViewModel
import com.cymezo.ProfessionalIDPhoto.R.color.colorAccent
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class LoginActivity : BaseActivity() {
    companion object {
        const val LoginAndGetTicket = 8081
    }

    /**
     * Created on first access. ViewModelProvider(this) scopes it to this activity, so every click
     * handler and observer below shares one instance.
     */
    private val model: LoginViewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }

    /**
     * Resend lockout of 60 seconds in 1-second ticks. It only relabels and re-enables the send
     * button; disabling it is done by the sendCodeResult observer just before start().
     */
    private val countDown = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            // Clickability comes back even when isShow is false. Only the label, accent color and
            // blue border are skipped in that case.
            findViewById<TextView>(btSend).isClickable = true
            if (this@LoginActivity.isShow) {
                findViewById<TextView>(btSend).text = "点击发送"
                findViewById<TextView>(btSend).setTextColor(ContextCompat.getColor(this@LoginActivity, colorAccent))
                findViewById<TextView>(btSend).setBackgroundResource(R.drawable.border_blue_4dp)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            if (this@LoginActivity.isShow) {
                // Integer division truncates, so with 59,999 ms left the label reads 59s.
                findViewById<TextView>(btSend).text = "${millisUntilFinished / 1000}s后重新获取"
            }
        }
    }

    override fun initEvent() {
        super.initEvent()
        val ivWarning = findViewById<ImageView>(iv_warning)
        // Each of the three entry points checks the agreement checkbox first and shows the
        // agreement prompt toast if it is unchecked.
        findViewById<TextView>(layoutWeChat).setOnClickListener {
            if (findViewById<CheckBox>(cbAgreement).isChecked) {
                showProgressBar()
                loginWeChat()
            } else {
                ToastUtil.showToast("请先阅读并同意协议")
            }
        }

        findViewById<TextView>(btSend).setThrottledClickListener {
            if (findViewById<CheckBox>(cbAgreement).isChecked) {
                model.sendCode(findViewById<EditText>(etPhone).text.toString())
            } else {
                ToastUtil.showToast("请先阅读并同意协议")
            }
        }
        findViewById<Button>(btLogin).setThrottledClickListener {
            if (findViewById<CheckBox>(cbAgreement).isChecked) {
                // With a blank code nothing happens and no message appears. Otherwise the progress
                // bar stays up until the error or bindResult observer dismisses it.
                if (findViewById<EditText>(etCode).text.isNotBlank()) {
                    showProgressBar()
                    model.bindPhone(findViewById<EditText>(etPhone).text.toString(), findViewById<EditText>(etCode).text.toString())
                }
            } else {
                ToastUtil.showToast("请先阅读并同意协议")
            }
        }
        findViewById<EditText>(etPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val btLoginView = findViewById<Button>(btLogin)
                // The text is half-transparent white (alpha 0x80) unless the field holds exactly
                // 11 characters. For example, 10 characters dims it and 11 makes it solid white.
                // Only the color changes, because the login handler does not check the length.
                btLoginView.setTextColor(Color.parseColor("#80FFFFFF").takeIf { s?.length != 11 } ?: Color.parseColor("#FFFFFF"))
            }
        })
        findViewById<CheckBox>(cbAgreement).setOnCheckedChangeListener { buttonView, isChecked ->
            ivWarning.visibility = if (isChecked) View.GONE else View.VISIBLE
        }

    }

    override fun initUI() {
        findViewById<TextView>(tvAgreement).text = agreement()
        // LinkMovementMethod is what lets the ClickableSpans built in agreement() receive taps;
        // highlightColor tints a link while it is pressed.
        findViewById<TextView>(tvAgreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(tvAgreement).highlightColor = Color.parseColor("#70758E")
        findViewById<EditText>(etPhone).setHintStyle("请输入您的手机号", 15, "#AAAAAA")
        findViewById<EditText>(etCode).setHintStyle("请输入验证码", 15, "#AAAAAA")
        // The WeChat entry is hidden when the WeChat app is not installed.
        findViewById<TextView>(layoutWeChat).visibility = if (ProApplication.wxApi.isWXAppInstalled) View.VISIBLE else View.GONE

        // A fresh MutableLiveData replaces the shared one before observing. Without this, LiveData
        // would replay a result left from an earlier authorization to this new observer.
        GlobalData.wxAuthResult = MutableLiveData()
        GlobalData.wxAuthResult.observe(this) {
            showProgressBar()
            // errCode 0 means the user granted authorization and a code is present. Any other code
            // only hides the progress bar.
            if (it.errCode == 0) {
                //拿到授权code
                val code = it.code
                model.bindWechat(code)
            } else {
                dismissProgressBar()
            }
        }
        model.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
        model.sendCodeResult.observe(this) {
            // A null result or any code other than 200 shows the server's error text, falling back
            // to a generic send-failed message.
            if (it?.code != 200) {
                ToastUtil.showToast(it?.error ?: "发送失败")
            } else {
                // Cancelling first means a second successful send restarts the lockout at 60
                // seconds instead of leaving an earlier timer running.
                countDown.cancel()
                findViewById<TextView>(btSend).setTextColor(Color.parseColor("#AAAAAA"))
                findViewById<TextView>(btSend).setBackgroundResource(R.drawable.border_gray_15)
                findViewById<TextView>(btSend).isClickable = false
                countDown.start()
            }
        }
        model.bindResult.observe(this) {
            dismissProgressBar()
            // Credentials are persisted before RESULT_OK is set, so whoever receives the result
            // finds them already in AppSettings.
            if (it?.code == 200) {
                AppSettings.apply {
                    userKey = it.bind_user_info.user_key
                    userId = it.bind_user_info.user_id
                    isLogin = true
                }
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                ToastUtil.showToast(it?.error ?: "登录失败")
            }

        }
    }

    /**
     * Builds a gray prompt followed by two blue, tappable links, privacy policy first and user
     * agreement second, with a gray connector between them. click(user) decides which URL
     * WebActivity receives.
     */
    private fun agreement(): CharSequence {
        val ssb = SpannableStringBuilder()
        fun click(user: Boolean) = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@LoginActivity, WebActivity::class.java).apply {
                    putExtra("url", if (user) AppConfig.userAgreementUrl else AppConfig.privacyUrl)
                })
            }


            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Removes the default link underline; the color still comes from the
                // ForegroundColorSpan set on the same piece.
                ds.isUnderlineText = false
            }
        }

        val readAndAgree = SpannableString("我已阅读并同意")
        // Spans are set on each piece before it is appended, so their ranges run from 0 to the
        // piece's own length rather than from the builder's current length.
        readAndAgree.setSpan(ForegroundColorSpan(Color.parseColor("#aaaaaa")), 0, readAndAgree.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(readAndAgree)

        val privacyAgreement = SpannableString("《隐私协议》")
        // user = false opens AppConfig.privacyUrl, while the user-agreement piece below passes
        // true to open AppConfig.userAgreementUrl.
        privacyAgreement.setSpan(click(user = false), 0, privacyAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyAgreement.setSpan(ForegroundColorSpan(Color.parseColor("#394BE5")), 0, privacyAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(privacyAgreement)

        val and = SpannableString("及")
        and.setSpan(ForegroundColorSpan(Color.parseColor("#aaaaaa")), 0, and.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(and)

        val agreementText = SpannableString("《用户协议》")
        agreementText.setSpan(click(user = true), 0, agreementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementText.setSpan(ForegroundColorSpan(Color.parseColor("#394BE5")), 0, agreementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(agreementText)
        return ssb
    }


    override fun getView(): Int {
        // Layout resource for this screen.
        return R.layout.activity_login
    }

    override fun onDestroy() {
        // The resend countdown must not outlive the screen.
        countDown.cancel()
        super.onDestroy()
    }

    /**
     * Sends a WeChat authorization request and returns immediately. The progress bar shown by the
     * caller stays up until a response is handled.
     */
    private fun loginWeChat() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        val wxapi: IWXAPI = WXAPIFactory.createWXAPI(this@LoginActivity, "WX_APP_ID_PLACEHOLDER")
        // No result comes back to this method. initUI's observer on GlobalData.wxAuthResult is
        // where an authorization code is consumed.
        val req = SendAuth.Req()
        // snsapi_userinfo requests permission to read the user's profile, not only an identifier.
        req.scope = "snsapi_userinfo"
        //用于保持请求和回调的状态
        req.state = "专业证件照"
        // 发起请求
        wxapi.sendReq(req)
    }
}
