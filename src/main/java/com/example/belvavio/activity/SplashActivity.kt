/*
 * Shows the splash layout and asks for camera and storage permissions. It then runs the
 * AuthChecker update check and starts SplashPresenter once that check reports it was dismissed.
 * openMain and openLogin each start their screen and finish this one, and the presenter is
 * released when the activity is destroyed.
 */
package com.example.belvavio.activity

import android.Manifest
import android.os.Bundle
import com.example.beixin.activity.MainActivity
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract.impl.IntentImpl

class SplashActivity : com.example.beixin.BaseActivity() {
    private lateinit var mSplashPresenter: com.example.belvavio.presenter.SplashPresenter

    /**
     * Left empty so the back key does nothing while the splash is shown.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        mSplashPresenter.release()
        super.onDestroy()
    }

    fun openMain() {
        IntentImpl.startAcivity(this, MainActivity::class.java)
        finish()
    }

    fun openLogin() {
        IntentImpl.startAcivity(this, LoginActivity::class.java)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Created before the permission request, because the dismiss callback calls start on it.
        mSplashPresenter = com.example.belvavio.presenter.SplashPresenter(this@SplashActivity)

        // The check runs whatever the permission result is
        com.tbruyelle.rxpermissions2.RxPermissions(this@SplashActivity)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    com.example.beixin.data.AuthChecker.getInstance(this@SplashActivity).checkUpdate().setDismissListener(object : com.example.beixin.data.AuthChecker.AuthCallback {

                        override fun onDismiss() {
                            mSplashPresenter.start()
                        }
                    })
                }
    }
}
