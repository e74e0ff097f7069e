/*
 * Shows the signed-in teacher's profile from UserSession and lets the user replace the avatar.
 * Tapping the avatar row opens PhotoPicker when no avatar is set, and MeTouxiangActvity otherwise;
 * both use request code 233. A successful result with code 233 or 666 starts a two-step chain.
 * First uploadAvatar sends the first selected file to the file host with the JWT token. Then
 * updateAvatar posts the returned URL to the profile endpoint. On success the cached model and the
 * avatar image are updated and a profileChanged event is posted on RxBus.
 */
package com.example.belvavio.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.bus.EventType
import com.example.belvavio.bus.RxBus
import com.example.beixin.common.ApiUrls as Api
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils
import com.example.beixin.data.Logger
import com.example.belvavio.data.UserSession
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.beixin.model.UploadFileModel
import com.example.belvavio.model.UserInfoModel
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.example.beixin.activity.MeTouxiangActvity
import com.bravirio.okhttptask.OkHttpTask
import kotlinx.android.synthetic.main.activity_gerenxinxi.*
import me.iwf.photopicker.PhotoPicker
import okhttp3.Call

class MeGerenXinxiActivity : BaseToolBarActivity(), View.OnClickListener {

    /**
     * Read once in onCreate; every access is null-safe, so without a session the fields stay blank
     * and taps on the avatar do nothing.
     */
    private var userInfo: UserInfoModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gerenxinxi)
        setTitleText("个人信息")
        //获取用户信息
        userInfo = UserSession.getUserInfo(this)
        bindUserInfo()
    }

    private fun bindUserInfo() {
        CommonUtils.loadAvatar(
            this, userInfo?.tch_name, userInfo?.u_sex, gerenImg, userInfo?.u_avatar, 30
        )
        gerenXingming.text = userInfo?.tch_name
        gerenXuehao.text = userInfo?.tch_id
        gerenXuexiao.text = userInfo?.u_school
        gerenYuanxi.text = userInfo?.u_department
        gerenShouji.text = userInfo?.u_phone
        gerenYouxiang.text = userInfo?.u_email
        gerenImgLayout.isClickable = true
        // The avatar row is the only view routed to onClick.
        gerenImgLayout.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gerenImgLayout -> {
                userInfo?.let {
                    // Both branches use request code 233, so onActivityResult handles a new pick
                    // and an edited avatar the same way.
                    if (TextUtils.isEmpty(it.u_avatar)) {
                        //选择图片
                        PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setShowGif(true)
                            .setPreviewEnabled(true)
                            .start(
                                this, 233
                            )
                    } else {
                        IntentImpl.startActivityForResult(
                            this, MeTouxiangActvity::class.java, 233
                        )
                    }
                }


            }
        }
    }

    /**
     * This is the second step of the chain: it receives the URL that the file host returned in
     * uploadAvatar.
     */
    fun updateAvatar(file: String) {
        Logger.debug("piccc+" + file)
        OkHttpTask.post().url("http://api.campus.example/user/updateuserphoto")
            .param("img_url", file).build()
            .queue(object : NormalCallBack<Any>() {
                // Only after the server accepts the URL are the model, the image and the event
                // updated, so a failed call leaves the profile as it was.
                override fun success(t: Any, optId: Int?) {
                    // The new avatar is written into the model this screen holds.
                    userInfo?.u_avatar = file
                    CommonUtils.loadAvatar(
                        this@MeGerenXinxiActivity, userInfo?.tch_name, userInfo?.u_sex, gerenImg, file, 40
                    )
                    _toast("头像修改成功！")
                    // The profileChanged event tells subscribers that the teacher's profile changed.
                    RxBus.post(
                        RxBus.MsgEvent(
                            EventType.Codes.profileChanged(), null
                        )
                    )

                }

                override fun before(optId: Int?) {
                    // The waiting dialog shown for the file upload ends here
                    dismissProgress()
                }

                override fun error(call: Call?, e: String?, optId: Int?) {
                    _toast("头像上传失败，请重试！")
                    // Here userInfo and the shown avatar stay unchanged.
                    Logger.error("touxiangshangch2+" + e.toString())
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, any other request code, or null data starts no upload.
        if (resultCode == RESULT_OK && ((requestCode == 233) || (requestCode == 666))) {
            data?.let {
                // The waiting dialog shown here is closed either in uploadAvatar's error callback
                // or in updateAvatar's before callback.
                showWaiting()
                // Only the first path in SELECTED_PHOTOS is used, which matches the picker's limit
                // of one photo.
                val photo = data.getStringArrayListExtra("SELECTED_PHOTOS")[0]
                uploadAvatar(photo)
            }
        }

    }

    /**
     * This is the first step of the chain: the local file is uploaded with the token header, and
     * its URL is then passed to updateAvatar.
     */
    private fun uploadAvatar(path: String) {
        Logger.debug("piccc+" + path)
        if (path.isEmpty()) {
            _toast("图片出错，请重新选择图片")
        }
        OkHttpTask.upload().url(Api.FILE_HOST).file(path)
            .header("token", CommonString.jwtToken).build()
            .queue(object : NormalCallBack<BaseModel<UploadFileModel>>() {
                override fun success(t: BaseModel<UploadFileModel>, optId: Int?) {
                    updateAvatar(t.data.url)

                }

                override fun error(call: Call?, e: String?, optId: Int?) {
                    // The progress dialog is closed here because updateAvatar, which would
                    // otherwise close it, never runs after a failed upload.
                    dismissProgress()
                    _toast("头像上传失败，请重试！")
                    Logger.error("touxiangshangch1+" + e.toString())
                }
            })
    }
}
