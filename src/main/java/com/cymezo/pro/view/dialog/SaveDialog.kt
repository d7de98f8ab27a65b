/*
 * Shows a bottom popup that offers three ways to deliver a photo: save it to the album, copy an
 * extraction code to the clipboard, or send it by email. onCreate binds the views from the layout
 * given by getImplLayoutId. initView then shows the save-to-album state, and initRadioButton wires
 * each radio button so that checking it restyles all three buttons and swaps the visible panel and
 * the button label. The single save button reads the group's checked id to choose an action.
 * Saving and emailing are handed to the SaveDialogListener and happen only if one was set.
 */
package com.cymezo.pro.view.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.NoMultiClickListener
import com.cymezo.pro.util.ToastUtil
import com.lxj.xpopup.core.BottomPopupView
import java.util.regex.Pattern

class SaveDialog(context: Context, private val extractionCode: String?) : BottomPopupView(context) {

    /**
     * The six icons load on first use, and the !! throws if a resource cannot be loaded. The same
     * instances are shared by every radio listener, so the bounds set once in initRadioButton
     * carry over to every later swap.
     */
    private val mDrawableLocationPassed by lazy { ContextCompat.getDrawable(context, R.drawable.ic_save_location_passed)!! }
    private val mDrawableLocation by lazy { ContextCompat.getDrawable(context, R.drawable.ic_save_location)!! }
    private val mDrawableCodePassed by lazy { ContextCompat.getDrawable(context, R.drawable.ic_save_code_passed)!! }
    private val mDrawableCode by lazy { ContextCompat.getDrawable(context, R.drawable.ic_save_code)!! }
    private val mDrawableMailPassed by lazy { ContextCompat.getDrawable(context, R.drawable.ic_save_mail_passed)!! }
    private val mDrawableMail by lazy { ContextCompat.getDrawable(context, R.drawable.ic_save_mail)!! }

    /**
     * Every lateinit view is assigned in onCreate, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRgSave: RadioGroup
    private lateinit var mRbLoad: RadioButton
    private lateinit var mRbCode: RadioButton
    private lateinit var mRbMail: RadioButton
    private lateinit var mTvSaveNote: TextView
    private lateinit var mLlCodeNote: LinearLayout
    private lateinit var mFlContent: LinearLayout
    private lateinit var mLlCode: LinearLayout
    private lateinit var mLlMail: LinearLayout
    private lateinit var mTvSave: Button
    private lateinit var mTvCodeContent: TextView
    private lateinit var mEtMail: EditText
    private lateinit var mEtFilename: EditText
    private lateinit var mEtTitle: EditText
    private lateinit var mEtContent: EditText


    /**
     * Stays null until setClickListener is called. While it is null, saveIdPhoto and sendEmail do
     * nothing and leave the dialog open.
     */
    private var mSaveDialogListener: SaveDialogListener? = null

    private fun checkEmail(email: String): Boolean {
        //通过Pattern.matches方法,注意第一个参数为正则表达式,第二个参数为要验证的字符串
        return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email)
    }


    /**
     * Bounds are set first because setCompoundDrawables draws with the drawable's current bounds,
     * and without them the icons would have zero size. Each selectRadio call passes its own icon
     * as selected and the other two in their plain form.
     */
    private fun initRadioButton() {
        setBounds(mDrawableCode)
        setBounds(mDrawableCodePassed)
        setBounds(mDrawableLocation)
        setBounds(mDrawableLocationPassed)
        setBounds(mDrawableMail)
        setBounds(mDrawableMailPassed)
        selectRadio(mRbLoad, mRbCode, mRbMail, mDrawableLocationPassed, mDrawableCode, mDrawableMail, 0)
        selectRadio(mRbCode, mRbLoad, mRbMail, mDrawableCodePassed, mDrawableLocation, mDrawableMail, 1)
        selectRadio(mRbMail, mRbCode, mRbLoad, mDrawableMailPassed, mDrawableCode, mDrawableLocation, 2)
        //存储照片 || 复制地址 || 发送邮件
        mTvSave.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // Dispatch uses the group's current checked id. If no button is checked, nothing
                // runs.
                when (mRgSave.checkedRadioButtonId) {
                    R.id.rb_code -> copyExtractInfo()
                    R.id.rb_load -> saveIdPhoto()
                    R.id.rb_mail -> sendEmail()
                }
            }
        })
    }

    private fun initView() {
        // Repeats the flag 0 branch of selectRadio so the first screen matches the save-to-album
        // choice.
        mTvSaveNote.visibility = View.VISIBLE
        mLlCodeNote.visibility = View.GONE
        mTvSave.text = "保存到手机相册"
        // A null code leaves the text view empty.
        mTvCodeContent.text = extractionCode
        initRadioButton()
    }


    /**
     * Colors characters 16 to 20 and 24 to 28 (the end index is exclusive) of the string resource.
     * The resource must be at least 29 characters long, or setSpan throws
     * IndexOutOfBoundsException.
     */
    private fun savePhotoTips(): CharSequence {
        val ss = SpannableString(context.getString(R.string.save_photo_note))
        //标注字体颜色
        ss.setSpan(ForegroundColorSpan(Color.parseColor("#FF6A6A")), 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(Color.parseColor("#FF6A6A")), 24, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    /**
     * 为每个 RadioButton 设置选中时的动作：修改样式和文字
     */
    private fun selectRadio(
        selectRb: RadioButton,
        aRb: RadioButton,
        bRb: RadioButton,
        selectDrawable: Drawable,
        aDw: Drawable,
        bDw: Drawable,
        flag: Int
    ) {
        // Only the newly checked button acts. The button that RadioGroup unchecks gets isChecked
        // false and is ignored, because the checked button's listener restyles the other two
        // itself.
        selectRb.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                //将点击的按钮的样式修改
                buttonView.setTextColor(
                    ContextCompat.getColor(
                        buttonView.context,
                        R.color.colorAccent
                    )
                )
                buttonView.setCompoundDrawables(null, selectDrawable, null, null)
                buttonView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                //将其他的两个按钮改为未选中的样式
                aRb.setTextColor(ContextCompat.getColor(aRb.context, R.color.titleTextColor))
                aRb.setCompoundDrawables(null, aDw, null, null)
                aRb.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                bRb.setTextColor(ContextCompat.getColor(bRb.context, R.color.titleTextColor))
                bRb.setCompoundDrawables(null, bDw, null, null)
                bRb.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                // flag picks the panel: 0 hides the content area, 1 shows the code block and code
                // note, and 2 shows the mail form.
                when (flag) {
                    0 -> {
                        mTvSaveNote.visibility = View.VISIBLE
                        mLlCodeNote.visibility = View.GONE
                        mTvSave.text = "保存到手机相册"
                        mFlContent.visibility = View.GONE
                    }
                    1 -> {
                        mTvSaveNote.visibility = View.GONE
                        mLlCodeNote.visibility = View.VISIBLE
                        mTvSave.text = "复制地址及提取码"
                        mFlContent.visibility = View.VISIBLE
                        mLlCode.visibility = View.VISIBLE
                        mLlMail.visibility = View.GONE
                    }
                    2 -> {
                        mTvSaveNote.visibility = View.GONE
                        mLlCodeNote.visibility = View.GONE
                        mTvSave.text = "发送到指定邮箱"
                        mFlContent.visibility = View.VISIBLE
                        mLlCode.visibility = View.GONE
                        mLlMail.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * 按 Drawable 的最小宽高设定 bounds
     */
    private fun setBounds(drawable: Drawable) {
        // Uses the drawable's intrinsic minimum size so that setCompoundDrawables in selectRadio
        // has a usable rectangle.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    }

    fun copyExtractInfo() {
        // A null, empty or whitespace-only code shows the failure toast and keeps the dialog open.
        if (extractionCode != null && extractionCode.isNotBlank()) {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里
            val mClipData = ClipData.newPlainText(
                "url&code",
                "提取地址：www.pickup-site.example/t\n提取码: $extractionCode"
            )
            // Replaces whatever the clipboard held. The dialog closes only after the copy and the
            // toast.
            cm.setPrimaryClip(mClipData)
            ToastUtil.showToast("复制成功")
            this.dismiss()
        } else {
            ToastUtil.showToast("复制失败")
        }

    }

    override fun onCreate() {
        super.onCreate()
        // These ids must exist in dialog_save, since findViewById fails if a view is missing.
        mRgSave = findViewById(R.id.rg_save)
        mRbLoad = findViewById(R.id.rb_load)
        mRbCode = findViewById(R.id.rb_code)
        mRbMail = findViewById(R.id.rb_mail)

        mTvSaveNote = findViewById(R.id.tv_save_note)
        mLlCodeNote = findViewById(R.id.ll_code_note)
        mFlContent = findViewById(R.id.fl_content)
        mLlCode = findViewById(R.id.ll_code)
        mLlMail = findViewById(R.id.ll_mail)

        mTvSave = findViewById(R.id.tv_save)
        mTvCodeContent = findViewById(R.id.tv_code_content)

        mEtMail = findViewById(R.id.et_mail)
        mEtFilename = findViewById(R.id.et_mail_filename)
        mEtTitle = findViewById(R.id.et_mail_title)
        mEtContent = findViewById(R.id.et_mail_content)

        // Set here because savePhotoTips needs the inflated note view and the context string.
        mTvSaveNote.text = savePhotoTips()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                dismiss()
            }
        })
        // Must run after every view above is bound, since initView and initRadioButton touch them
        // all.
        initView()
    }

    /**
     * BottomPopupView inflates this layout before onCreate runs.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_save
    }

    fun saveIdPhoto() {
        // apply runs only if a listener exists. The dialog dismisses first, then the host saves
        // the photo.
        mSaveDialogListener?.apply {
            this@SaveDialog.dismiss()
            savePhoto()
        }
    }

    fun sendEmail() {

        // The empty check gives its own message before the format check in checkEmail runs.
        if (mEtMail.text.isEmpty()) {
            ToastUtil.showToast("请输入邮箱！")
            return
        }

        if (!checkEmail(mEtMail.text.toString())) {
            ToastUtil.showToast("请输入正常的邮箱！")
            return
        }

        // Only the address is validated. The title, file name and content pass through as typed
        // and may be empty strings.
        mSaveDialogListener?.apply {
            this@SaveDialog.dismiss()
            val email = mEtMail.text.toString()
            val mailTitle = mEtTitle.text.toString()
            val filename = mEtFilename.text.toString()
            val mailContent = mEtContent.text.toString()
            sendEmail(email, mailTitle, filename, mailContent)
        }
    }

    /**
     * Replaces any earlier listener. Set it before the user taps save, or saving and emailing do
     * nothing.
     */
    fun setClickListener(saveDialogListener: SaveDialogListener) {
        this.mSaveDialogListener = saveDialogListener
    }


    /**
     * Implemented by the host, which does the real saving and sending after the dialog has closed.
     */
    interface SaveDialogListener {
        fun savePhoto()
        fun sendEmail(mail: String, mailTitle: String, fileName: String, content: String)
    }

}
