/*
 * Signs the user in automatically on the splash screen from credentials stored in preferences,
 * then sends the activity to either the main screen or the login screen. `start` calls
 * `autoLogin`, which checks the three stored values and then either schedules the login screen or
 * starts `login`. `login` chains two HTTP requests in RxJava: a token request, then a user-info
 * request that runs only after the token is saved. The outcome reaches the activity on the main
 * thread. `release` must be called when the screen goes away, so that the subscription and any
 * pending delayed navigation are dropped.
 */
package com.example.belvavio.presenter

import android.os.Handler
import com.example.belvavio.activity.SplashActivity
import com.example.beixin.presenter.LoginPresenter
import com.example.beixin.presenter.GenericBase
import com.example.belvavio.data.UserSession
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TokenModel
import com.example.belvavio.model.UserInfoModel
import com.bravirio.android.kotlin.extract.sp_getString
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Call

class SplashPresenter(activity:SplashActivity):GenericBase<SplashActivity>(){
    /**
     * Set in `onSubscribe` when the login chain starts, and disposed in `release`; it stays null
     * if `autoLogin` took the delayed-login path.
     */
    private var disposable:Disposable? = null
    private val activity:SplashActivity? = activity
    /**
     * A no-argument `Handler` binds to the looper of the thread that builds the presenter; it only
     * carries the delayed `openLogin`, and `release` clears it.
     */
    private val handler = Handler()

    fun start(){
        autoLogin()
    }

    override fun release(){
        // Copied to a local so the null and `isDisposed` checks smart-cast on a mutable property.
        val disposable = this.disposable
        if(disposable != null && !disposable.isDisposed){
            disposable.dispose()
        }
        // Passing null removes every pending runnable and message, so the one-second `openLogin`
        // cannot fire after release.
        handler.removeCallbacksAndMessages(null)
    }

    private fun autoLogin(){
        val activity = this.activity ?: return
        // Each read falls back to an empty string, so a missing key is treated the same as an
        // empty value by the check below.
        val un = sp_getString(activity,"key_username","")
        val pw = sp_getString(activity,"key_password","")
        val schId = sp_getString(activity,"sp_key_school_id","")

        // Without complete stored credentials, go to the login screen after a short delay
        if(schId.isNullOrEmpty() || un.isNullOrEmpty() || pw.isNullOrEmpty()){
            handler.postDelayed(Runnable {
                activity.openLogin()
            },1000L)
            return
        }

        login(un,pw,schId)
    }

    private fun login(
        username:String,
        password:String,
        schoolId:String
    ){

        // The emitter `it` completes only from the HTTP callbacks; the token is stored in
        // `UserSession` before `onSuccess`, so the next step's request can rely on it.
        Single.create<Boolean> {
            LoginPresenter.buildLoginRequest(username,password,schoolId)
                .build()
                .queue(object :NormalCallBack<BaseModel<TokenModel>>(){
                    override fun success(
                        t: BaseModel<TokenModel>,
                        tag: Int?
                    ) {
                        activity?.run {
                            UserSession.saveToken(this,t.data.token,t.data.imid)
                        }

                        it.onSuccess(true)
                    }

                    override fun error(
                        call: Call?,
                        error: String?,
                        tag: Int?
                    ) {
                        it.onError(Exception(error))
                    }
                })
        }.flatMap {
            // Runs only after the token step succeeds; the incoming Boolean is ignored, and a
            // failure in either step skips straight to `onError`.
            return@flatMap Single.create<Boolean> { n->
                LoginPresenter.buildUserInfoRequest()
                    .build()
                    .queue(object:NormalCallBack<BaseModel<UserInfoModel>>(){
                        override fun success(
                            t: BaseModel<UserInfoModel>,
                            tag: Int?
                        ) {
                            if(activity != null){
                            UserSession.saveUserInfo(activity.applicationContext,t.data)
                            }

                            n.onSuccess(true)
                        }

                        override fun empty(tag: Int?) {
                            // An empty user-info payload counts as a failure, so the user ends up
                            // on the login screen.
                            n.onError(Exception("暂无数据"))
                        }

                        override fun error(
                            call: Call?,
                            error: String?,
                            tag: Int?
                        ) {
                            n.onError(Exception(error))
                        }
                    })
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object:SingleObserver<Boolean>{
                override fun onSubscribe(d: Disposable) {
                    // Kept so `release` can stop delivery to the activity.
                    disposable = d
                }

                override fun onSuccess(t: Boolean) {
                    activity?.openMain()
                }

                override fun onError(e: Throwable) {
                  // Any failure in either request, including an empty user-info response, sends
                  // the user back to manual login.
                  activity?.openLogin()
                }

            })
    }
}
