/*
 * Displays the current user's avatar in a zoomable view and lets the user pick a replacement
 * through a photo picker. Tapping the change button opens the picker for one image with request
 * code 233. When a selection comes back, onActivityResult returns only the first chosen path to
 * the calling screen, under the same extra name, and closes this activity.
 */
package com.example.beixin.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.beixin.BaseActivity
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.data.UserSession
import com.example.belvavio.model.UserInfoModel
import com.example.zhangyi.bxzx_tob_android.R
import com.github.chrisbanes.photoview.PhotoView
import me.iwf.photopicker.PhotoPicker

class MeTouxiangActvity : BaseActivity(), View.OnClickListener {

    /**
     * Read once in onCreate from the stored session; when it is null, the avatar load receives a
     * null address.
     */
    private var userInfo: UserInfoModel? = null
    private var viewCache: HashMap<Int, View?>? = null

    private fun openPhotoPicker() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(this, 233)
    }

    /**
     * Takes nullable views, so a null view is skipped through the safe calls instead of being
     * dereferenced.
     */
    private fun setClickListeners(vararg views: View?) {
        for (view in views) {
            view?.isClickable = true
            view?.setOnClickListener(this)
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
        // hand the first selected photo back to the caller
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A result for request 666 is handled the same as the picker's own 233; a
                // cancelled or data-less result leaves this screen open.
                666, 233 -> if (data != null) {
                    val imageIntent = Intent()
                    val pathlist = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    // A picker result such as [a.jpg, b.jpg] is cut to [a.jpg] before it is
                    // returned to the caller.
                    imageIntent.putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(pathlist[0]))
                    setResult(Activity.RESULT_OK, imageIntent)
                    finish()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.touxiangGenghuan -> openPhotoPicker()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_touxiang)
        userInfo = UserSession.getUserInfo(this)
        setClickListeners(getCachedView(R.id.touxiangGenghuan))
        CommonUtils.loadImage(this, userInfo?.u_avatar, getCachedView(R.id.touxiangImg) as PhotoView)
    }
}
