/*
 * Shows the signed-in user's name, class name and avatar, and its three rows open profile, account
 * and settings screens. onActivityCreated subscribes to RxBus, reads user info from UserSession,
 * fills the views and wires the clicks. A profileChanged event redraws the avatar, and the
 * subscription is disposed when the view is destroyed.
 */
package com.example.belvavio.fragment

import android.os.Bundle
import android.view.View

import com.example.beixin.BaseFragment
import com.example.belvavio.activity.MeGerenXinxiActivity
import com.example.beixin.activity.MeSettingActivity
import com.example.beixin.activity.MeZhanghaoAnquanActivity
import com.example.beixin.bus.EventType
import com.example.belvavio.bus.RxBus
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.data.UserSession
import com.example.belvavio.model.UserInfoModel
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_me.*

class MeFragment : BaseFragment(), View.OnClickListener {
    private var userInfo: UserInfoModel? = null
    private var disposable: Disposable? = null

    companion object Factory {
        fun create(): MeFragment = MeFragment()
    }

    // Marks each view clickable and routes its clicks to this fragment's onClick.
    private fun setClickListeners(vararg  views: View) {
        for (view in views) {
            view.isClickable = true
            view.setOnClickListener(this)
        }
    }

    // Reads the userInfo field, which is set only in onActivityCreated, and passes name and sex
    // along with the URL.
    private fun loadAvatar() {
        var url: String? = userInfo?.u_avatar
        CommonUtils.loadAvatar(activity,
                userInfo?.tch_name,
                userInfo?.u_sex,
                ivAlbum, url, 20)
    }

    private fun subscribeToEvents() {
        // Every MsgEvent reaches this lambda, and only the profileChanged code acts.
        disposable = RxBus.ofType(RxBus.MsgEvent::class.java).subscribe {i->
            if (i.code == EventType.Codes.profileChanged()) {
                // userInfo is not re-read here, so the avatar is redrawn from the info read in
                // onActivityCreated.
                loadAvatar()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_me

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Subscribes before the views are filled, and each new view gets a fresh subscription to
        // match the dispose in onDestroyView.
        subscribeToEvents()
        // userInfo may be null; then both texts are set to null and the avatar load gets null
        // name, sex and URL.
        userInfo = UserSession.getUserInfo(activity)
        var name = userInfo?.tch_name
        var kid = userInfo?.u_cls_name

        loadAvatar()
        // set Name
        tvName.text = name
        tvKid.text = kid

        // set Listeners
        setClickListeners(rlPersonInfo, rlZhanghaoSafe, rlSetting)
    }

    override fun onClick(v: View?) {
        // Matches by view id, and clicks from any other view do nothing.
        if (v?.id == R.id.rlPersonInfo) {
            IntentImpl.startAcivity(activity, MeGerenXinxiActivity::class.java, arrayOf())
        } else if (v?.id == R.id.rlZhanghaoSafe) {
            IntentImpl.startAcivity(activity, MeZhanghaoAnquanActivity::class.java, arrayOf())
        } else if (v?.id == R.id.rlSetting) {
            IntentImpl.startAcivity(activity, MeSettingActivity::class.java, arrayOf())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscribed again when the view is next created.
        disposable?.dispose()
    }
}
