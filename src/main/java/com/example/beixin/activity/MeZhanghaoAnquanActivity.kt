/*
 * Shows the account's phone and email, with 暂无 as the empty placeholder, and opens the screens
 * that edit the password, the phone and the email. onCreate reads the session user, which must
 * exist, keeps its phone and email, and fills both labels. The phone and email rows start
 * MeXiugaiPhoneEmailActivity for a result. Each uses its type constant as both the request code
 * and the "title" extra, and onActivityResult matches the same constants to pick the label to
 * update.
 */
package com.example.beixin.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.activity.MeXiugaiPhoneEmailActivity
import com.example.belvavio.data.UserSession
import com.example.belvavio.model.UserInfoModel
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract.impl.IntentImpl

class MeZhanghaoAnquanActivity : BaseToolBarActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate from the session, where the !! throws if no user is stored.
     */
    private lateinit var userModel: UserInfoModel
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Values from the session, used in onActivityResult as the fallback when the edit screen
     * returns an empty string.
     */
    private var phone: String = ""
    private var email: String = ""

    private fun setClickListeners(vararg views: View) {
        for (view in views) {
            view.isClickable = true
            view.setOnClickListener(this)
        }
    }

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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == MeXiugaiPhoneEmailActivity.phoneType -> {
                    // A non-empty returned value replaces the label. An empty one falls back to
                    // the stored phone, and to 暂无 if that is empty too. The phone field itself is
                    // never updated here.
                    val phoneResult = data?.getStringExtra("phone").toString()
                    (getCachedView(R.id.tvPhone) as TextView).text = if (phoneResult.isEmpty()) if (phone.isEmpty()) "暂无" else phone else phoneResult
                }
                requestCode == MeXiugaiPhoneEmailActivity.emailType -> {
                    // Same rule as the phone branch: a non-empty result wins, then the stored
                    // email, then 暂无.
                    val emailResult = data?.getStringExtra("email").toString()
                    (getCachedView(R.id.tvEmail) as TextView).text = if (emailResult.isEmpty()) if (email.isEmpty()) "暂无" else email else emailResult
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The password screen is started without a result, so nothing on this screen refreshes
            // after it closes.
            R.id.zhanghaoMima -> IntentImpl.startAcivity(this, MeXiugaiMimaActivity::class.java, arrayOf())
            R.id.zhanghaoPhone -> IntentImpl.startActivityForResult(
                    this,
                    MeXiugaiPhoneEmailActivity::class.java,
                    MeXiugaiPhoneEmailActivity.phoneType,
                    arrayOf("title" to MeXiugaiPhoneEmailActivity.phoneType)
            )
            R.id.zhanghaoYouxiang -> IntentImpl.startActivityForResult(
                    this,
                    MeXiugaiPhoneEmailActivity::class.java,
                    MeXiugaiPhoneEmailActivity.emailType,
                    arrayOf("title" to MeXiugaiPhoneEmailActivity.emailType)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zhanghaoanquan)
        // The casts require all three ids to be RelativeLayouts in activity_zhanghaoanquan, or a
        // ClassCastException is thrown before the labels are filled.
        setClickListeners(
                getCachedView(R.id.zhanghaoMima) as RelativeLayout,
                getCachedView(R.id.zhanghaoPhone) as RelativeLayout,
                getCachedView(R.id.zhanghaoYouxiang) as RelativeLayout)
        setTitleText("帐号安全")
        userModel = UserSession.getUserInfo(this)!!
        phone = userModel.u_phone
        email = userModel.u_email
        (getCachedView(R.id.tvPhone) as TextView).text = if (phone.isEmpty()) "暂无" else phone
        (getCachedView(R.id.tvEmail) as TextView).text = if (email.isEmpty()) "暂无" else email
    }
}
