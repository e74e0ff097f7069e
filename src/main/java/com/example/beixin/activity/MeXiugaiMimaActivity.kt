/*
 * Changes the account password in two server steps. The submit button is clickable only while all
 * three fields are non-empty. A tap copies the fields into the three password properties, rejects
 * a mismatched confirmation locally, asks the server to check the old password and, only if it
 * passes, submits the old and new passwords. Those properties are the state shared by the two
 * requests, so submitNewPassword relies on verifyOldPassword having filled them first. After a
 * successful change the user closes a dialog, the app's activities are exited and the login screen
 * opens.
 */
package com.example.beixin.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.beixin.AppManager
import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.activity.LoginActivity
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask
import okhttp3.Call

class MeXiugaiMimaActivity : BaseToolBarActivity() {
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Filled from the input fields in verifyOldPassword and read later by submitNewPassword when
     * the second request is built.
     */
    private var oldPassword: String = ""
    private var newPassword: String = ""
    private var confirmPassword: String = ""

    private fun bindTextWatchers() {
        // Runs once before the watchers are attached so the button starts in the right state,
        // which is disabled while the fields are empty.
        updateSubmitButton()
        (getCachedView(R.id.mimaYuanEdit) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })
        (getCachedView(R.id.mimaXinEdit) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })
        (getCachedView(R.id.mimaChongfuEdit) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })
    }

    private fun updateSubmitButton() {
        // Only the confirmation field is trimmed: three spaces count as empty there, but the same
        // three spaces count as filled in the other two fields.
        if ((getCachedView(R.id.mimaYuanEdit) as EditText).text.length > 0 &&
                (getCachedView(R.id.mimaXinEdit) as EditText).text.length > 0 &&
                (getCachedView(R.id.mimaChongfuEdit) as EditText).text.trim().length > 0) {
            (getCachedView(R.id.mimaQueding) as Button).isClickable = true
            (getCachedView(R.id.mimaQueding) as Button).setTextColor(resources.getColor(R.color.white))
        } else {
            (getCachedView(R.id.mimaQueding) as Button).isClickable = false
            (getCachedView(R.id.mimaQueding) as Button).setTextColor(resources.getColor(R.color._66ffffff))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun verifyOldPassword() {
        oldPassword = (getCachedView(R.id.mimaYuanEdit) as EditText).text.toString()
        newPassword = (getCachedView(R.id.mimaXinEdit) as EditText).text.toString()
        confirmPassword = (getCachedView(R.id.mimaChongfuEdit) as EditText).text.toString()
        // The strings are compared untrimmed, so "abc" and "abc " count as a mismatch and no
        // request is sent.
        if (newPassword != confirmPassword) {
            (getCachedView(R.id.mimaError) as TextView).visibility = View.VISIBLE
            (getCachedView(R.id.mimaError) as TextView).text = "两次密码输入不一致，请重新输入"
            return
        }
        // Only the old password goes to checkpwd; the new one is sent later by submitNewPassword.
        OkHttpTask.post().url("https://onlineapi.school.example/user/checkpwd")
                .param("password", oldPassword)
                .build()
                .queue(object : NormalCallBack<BaseModel<String>>() {
                    override fun success(data: BaseModel<String>, id: Int?) {
                        (getCachedView(R.id.mimaError) as TextView).visibility = View.GONE
                        // The change request is chained here, so it is sent only after the server
                        // accepts the old password.
                        submitNewPassword()
                    }

                    override fun before(id: Int?) {
                        dismissProgress()
                    }

                    // Any failure of the check, a network error included, shows the same
                    // wrong-old-password message.
                    override fun error(call: Call?, e: String?, id: Int?) {
                        (getCachedView(R.id.mimaError) as TextView).visibility = View.VISIBLE
                        (getCachedView(R.id.mimaError) as TextView).text = "原密码输入错误，请重新输入"
                    }
                })
    }

    private fun submitNewPassword() {
        OkHttpTask.post().url("https://onlineapi.school.example/user/changepwd")
                .param("old_password", oldPassword)
                .param("new_password", newPassword)
                .build()
                .queue(object : NormalCallBack<BaseModel<String>>() {
                    override fun success(data: BaseModel<String>, id: Int?) {
                        // The dialog has a single button, and the app is exited and the login
                        // screen opened only when that button is pressed.
                        AlertDialog.Builder(this@MeXiugaiMimaActivity)
                                .setMessage("密码修改成功")
                                .setNegativeButton("确认") { dialog, _ ->
                                    dialog.dismiss()
                                    AppManager.getInstance().exitApp(this@MeXiugaiMimaActivity)
                                    IntentImpl.startAcivity(this@MeXiugaiMimaActivity, LoginActivity::class.java, arrayOf())
                                }.show()
                    }

                    override fun after(id: Int?) {
                        // Hides the progress indicator when the change request's after hook runs.
                        dismissProgress()
                    }

                    // The server's error text is shown as it is; a null message leaves the error
                    // view visible with no text.
                    override fun error(call: Call?, e: String?, id: Int?) {
                        (getCachedView(R.id.mimaError) as TextView).visibility = View.VISIBLE
                        (getCachedView(R.id.mimaError) as TextView).text = e
                    }
                })
    }

    /**
     * The same on-demand lookup as in the other activities: the first call for an id runs
     * findViewById, and later calls reuse the stored view.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xiugaimima)
        setTitleText("修改密码")
        (getCachedView(R.id.mimaQueding) as Button).setOnClickListener { verifyOldPassword() }
        bindTextWatchers()
    }
}
