/*
 * Shows the app name, the installed version and whether a newer version exists, and handles three
 * setting rows: update check, cache clearing and logout. onCreate inflates the layout and fills
 * the app info, which also queues the version query. It then makes this activity the click
 * listener for the three rows, so every tap goes through onClick. Views are found once through
 * getCachedView and kept in a per-activity map that the network callbacks and click handlers
 * share. The red update dot shown by the version query is hidden again on a no-update, empty or
 * failed reply, or when the update dialog is dismissed.
 */
package com.example.beixin.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.beixin.AppManager
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.data.AuthChecker
import com.example.beixin.data.CacheCleaner
import com.example.belvavio.data.CommonUtils
import com.example.beixin.fragment.ContactIndexFragment
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.UpdateAppModel
import com.example.beixin.service.WebSocketService
import com.example.belvavio.activity.LoginActivity
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.android.kotlin.extract.sp.SharedPreferenceImpl
import com.bravirio.android.kotlin.extract.sp_clear
import com.bravirio.okhttptask.OkHttpTask
import okhttp3.Call

class MeSettingActivity : BaseToolBarActivity(), View.OnClickListener {
    /**
     * Created on first use by getCachedView and maps each view id to the view found for it;
     * entries last as long as the activity.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private fun showAppInfo() {
        // The update query is only queued here, and its reply later sets the dot and the
        // newer-version label; the two text fields below are filled at once.
        checkAppUpdate()
        (getCachedView(R.id.settingNameApp) as TextView).text = CommonUtils.getAppName(this)
        (getCachedView(R.id.settingBanbenApp) as TextView).text = "当前版本 V" + AppManager.getInstance().getVersionName(this)
    }

    private fun setClickListeners(vararg views: View) {
        for (view in views) {
            view.isClickable = true
            // Each view passed in gets this activity as its listener, so onClick must handle every
            // id passed here.
            view.setOnClickListener(this)
        }
    }

    private fun checkAppUpdate() {
        // Sends the installed version name and the platform name; the server's reply decides
        // whether the update badge appears.
        OkHttpTask.get().url("https://onlineapi.school.example//tchTask/appversion/info")
                .param("app_version", AppManager.getInstance().getVersionName(this))
                .param("sys_name", "Android")
                .build()
                .queue(object : NormalCallBack<BaseModel<UpdateAppModel>>() {
                    override fun success(data: BaseModel<UpdateAppModel>, id: Int?) {
                        data.data.let {
                            // A v_status of "1" marks a newer version: with version_no "2.1" the
                            // label reads 最新版本 V2.1 and the red dot appears, while any other
                            // status hides both.
                            if (it.v_status == "1") {
                                getCachedView(R.id.settingGengxinHongdian)!!.visibility = View.VISIBLE
                                (getCachedView(R.id.settingGengXinban) as TextView).visibility = View.VISIBLE
                                (getCachedView(R.id.settingGengXinban) as TextView).text = "最新版本 V" + data.data.version_no
                            } else {
                                getCachedView(R.id.settingGengxinHongdian)!!.visibility = View.GONE
                                (getCachedView(R.id.settingGengXinban) as TextView).visibility = View.GONE
                            }
                        }
                    }

                    // An empty reply hides only the dot; the newer-version label keeps the
                    // visibility the layout gave it.
                    override fun empty(id: Int?) {
                        getCachedView(R.id.settingGengxinHongdian)!!.visibility = View.GONE
                    }

                    override fun error(call: Call?, e: String?, id: Int?) {
                        getCachedView(R.id.settingGengxinHongdian)!!.visibility = View.GONE
                    }
                })
    }

    private fun showLogoutDialog() {
        AlertDialog.Builder(this)
                .setMessage("确定退出当前帐号吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定"
                ) { _, _ ->
                    if (ContactIndexFragment.serviceIntent != null) {
                        // The service is stopped and flagged as manually closed only if the
                        // contact screen stored a service intent; with no intent, logout skips
                        // both steps.
                        stopService(ContactIndexFragment.serviceIntent)
                        WebSocketService.setManualClose(true)
                    }
                    // Both stores are cleared before the app's activities are closed and the login
                    // screen is started, so the next login does not see the old account's saved
                    // values.
                    SharedPreferenceImpl.clear(this@MeSettingActivity)
                    sp_clear(this)
                    AppManager.getInstance().exitApp(this)
                    IntentImpl.startAcivity(this, LoginActivity::class.java, arrayOf())
                }.show()
    }

    /**
     * Returns the view for id and searches the layout only when the map has no non-null entry; a
     * null result is stored too, so a missing id is searched again on every call.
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

    override fun onClick(v: View?) {
        when (v?.id) {
            // The update row hands off to AuthChecker, and the dot is hidden whenever its dialog
            // is dismissed, whatever the user chose.
            R.id.settingGengxinLayout -> AuthChecker.getInstance(this)
                    .checkUpdate()
                    .setDismissListener(object : AuthChecker.AuthCallback {
                        override fun onDismiss() {
                            getCachedView(R.id.settingGengxinHongdian)!!.visibility = View.GONE
                        }
                    })
            R.id.settingHuancunLayout -> {
                // The toast is shown right after clear returns, with no result checked.
                CacheCleaner.clear(this)
                _toast("清除成功")
            }
            R.id.settingExitApp -> showLogoutDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitleText("系统设置")
        showAppInfo()
        // The casts require these ids to be a RelativeLayout, a RelativeLayout and a Button in
        // activity_setting; any other widget type throws ClassCastException here.
        setClickListeners(getCachedView(R.id.settingGengxinLayout) as RelativeLayout,
                getCachedView(R.id.settingHuancunLayout) as RelativeLayout,
                getCachedView(R.id.settingExitApp) as Button)
    }
}
