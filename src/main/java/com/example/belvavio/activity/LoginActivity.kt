/*
 * Implements a login screen whose login button is clickable only while the region, school, user
 * name and password fields are all filled in. A LoginPresenter is created in onCreate and does the
 * real work: loading areas and schools, building the wheel pickers, and handling the login action
 * pushed onto its subject. Text watchers and the public setters re-run checkFormValid after each
 * change, so the button state follows the form. Both pickers are built on first use and cached,
 * and back presses close an open picker first. The presenter is released in onDestroy.
 */
package com.example.belvavio.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.view.View
import com.example.beixin.BaseActivity
import com.example.beixin.activity.MainActivity
import com.example.belvavio.model.AreaModel
import com.example.belvavio.model.SchoolModel
import com.example.beixin.presenter.LoginPresenter
import com.example.beixin.widget.wheel.WheelPickerPopup
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {
    // Built by showAreaPicker on first use and reused after that, so the presenter builds it only
    // once per screen.
    private var areaPicker: WheelPickerPopup<AreaModel>? = null
    // Cached like the area picker, but setSchool with an empty string drops it, so the next
    // showSchoolPicker asks the presenter for a new one.
    private var schoolPicker: WheelPickerPopup<SchoolModel>? = null
    // Assigned in onCreate before initViews attaches any click listener, so onClick always finds
    // it initialized.
    private lateinit var mPersenter: LoginPresenter

    override fun onBackPressed() {
        // An open picker is closed first; only then does back leave the screen
        if (areaPicker?.isShowing() == true) {
            areaPicker?.dismiss()
            return
        }
        if (schoolPicker?.isShowing() == true) {
            schoolPicker?.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    // Each view is made clickable and sends its clicks to onClick, which dispatches on the view
    // id.
    private fun setClickListeners(vararg views: View) {
        views.forEach {
            it.isClickable = true
            it.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.login_prov -> showPrivacyPolicy()
            // Clicks pass true, while the first load in onCreate passes false; what the flag
            // changes is decided inside the presenter.
            R.id.login_region -> mPersenter.loadAreas(true)
            R.id.login_school -> mPersenter.loadSchools(true
            )
            R.id.login_login ->
                mPersenter.getSubject().onNext(LoginPresenter.getActionLogin())
            R.id.login_forgetpwd -> openForgetPassword()
        }
    }

    private fun setLoginButtonEnabled(enable: Boolean) {
        // Only clickability and colour change, so a disabled button stays on screen but ignores
        // taps.
        login_login.isClickable = enable
        login_login.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (enable) R.color._007AFF else R.color._c2d8f3
            )
        )
    }

    private fun initViews() {
        setClickListeners(
            login_region, login_school, login_forgetpwd,
            login_prov, login_login
        )
        // Runs once before any typing, so with all four fields empty the button starts disabled.
        checkFormValid()
        login_name.addTextChangedListener(object :
            android.text.TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@LoginActivity.checkFormValid()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        login_passwd.addTextChangedListener(object :
            android.text.TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@LoginActivity.checkFormValid()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    // Region and school only need a non-empty text, while name and password are trimmed first. For
    // example, region "A", school "B", name "x" and password "   " leave the button disabled.
    private fun checkFormValid() {
        if (login_region.text.length > 0 &&
            login_school.text.length > 0 &&
            login_name.text.trim().isNotEmpty() &&
            login_passwd.text.trim().isNotEmpty()
        ) {
            setLoginButtonEnabled(true)
        } else {
            setLoginButtonEnabled(false)
        }
    }

    private fun showPrivacyPolicy() {
        _toast("隐私策略")
    }

    private fun openForgetPassword() {
        IntentImpl.startAcivity(this, WebViewActivity::class.java,
            Pair("webview_title", "忘记密码"),
            Pair(
                "webview_url", "http://api.campus.example/html_data/app/login_in/retrieve_password.jsp"
            )
        )
    }

    fun navigateToMain(){
        IntentImpl.startAcivity(this, MainActivity::class.java)
        // Finishing removes login from the back stack, so back from the main screen does not
        // return here.
        finish()
    }

    fun setRegion(text: String) {
        login_region.text = text
        checkFormValid()
    }

    fun setSchool(text: String) {
        if (text.isEmpty())
            // Clearing the school also discards the cached picker, so stale school lists are not
            // shown again.
            schoolPicker = null

        login_school.text = text
        checkFormValid()
    }

    fun showSchoolPicker() {
        if (schoolPicker == null) {
            schoolPicker = mPersenter.showSchoolPicker()
        }
        // The picker is toggled with the login button as its anchor view, so a second call hides a
        // picker that is showing.
        schoolPicker?.toggle(login_login)
    }

    fun showAreaPicker() {
        if (areaPicker == null) {
            areaPicker = mPersenter.showAreaPicker()
        }
        areaPicker?.toggle(login_login)
    }

    fun getLoginName(): Editable {
        return login_name.text
    }
    fun getPassword():Editable{
        return login_passwd.text
    }

    fun focusPassword() {
        // The whole text is selected so new typing replaces it; the field is made focusable, but
        // requestFocus is not called.
        login_passwd.setSelection(0, login_passwd.text.length)
        login_passwd.isFocusable = true
        login_passwd.isFocusableInTouchMode = true
    }
    fun focusName(){
        login_name.setSelection(0, login_name.text.length)
        login_name.isFocusable = true
        login_name.isFocusableInTouchMode = true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mPersenter = LoginPresenter(this)
        // Areas start loading before the views are wired, with the flag set to false.
        mPersenter.loadAreas(false)
        initViews()
    }


    override fun onDestroy() {
        // The presenter is released before the superclass tears the activity down.
        mPersenter.release()
        super.onDestroy()
    }
}
