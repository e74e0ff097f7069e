/*
 * Lets the user request a make-up entry for one task on one date, given as the "taskid" and "date"
 * intent extras. onCreate reads the extras, creates the RetroactivePresenter and asks it to load
 * the sign info. bindData fills the course and time text and wires every input: a type picker, a
 * reason box capped at MAX_LENGTH characters with a live counter, and a single picture whose path
 * lives in the presenter. submit checks these inputs and hands them to the presenter, and
 * returnResult sends the task id back with RESULT_OK.
 */
package com.example.belvavio.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.beixin.BaseToolBarActivity
import com.bumptech.glide.request.RequestOptions
import com.example.beixin.GlideApp
import com.example.belvavio.model.BuQianModel
import com.example.beixin.presenter.RetroactivePresenter
import com.example.belvavio.widget.PhotoPagerActivity
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import me.iwf.photopicker.PhotoPicker

class BuQianActivity : BaseToolBarActivity() {

    /**
     * Created in onCreate before loadData runs, so every later method can use it.
     */
    private lateinit var mPresenter: RetroactivePresenter
    /**
     * Both come from intent extras and are null when missing; loadData stops with a toast in that
     * case, and submit relies on them being set.
     */
    private var taskId: String? = null
    private var date: String? = null
    /**
     * Used both by the input length filter and by the remaining-characters counter, so the two
     * always agree.
     */
    val MAX_LENGTH = 200

    /**
     * Public so the code that loads the model can call it; the activity itself never calls it.
     */
    fun bindData(data: BuQianModel) {
        findViewById<TextView>(R.id.buqian_course_value).text = data.course_name
        findViewById<TextView>(R.id.buqian_time_value).text =
            data.cls_date + " " + data.weekday + " " + data.section_start_end + ", " + data.section_time

        val textView = findViewById<TextView>(R.id.buqian_type_name)
        // The type label starts from the first element of the presenter's personalLeave pair, so
        // submit's empty-type check passes only if that value is non-empty.
        textView.text = mPresenter.personalLeave.first

        findViewById<TextView>(R.id.buqian_et_left).text = "还可以输入${MAX_LENGTH} 字"
        findViewById<EditText>(R.id.buqian_et).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH))

        findViewById<EditText>(R.id.buqian_et).isFocusable = true
        findViewById<EditText>(R.id.buqian_et).isFocusableInTouchMode = true

        findViewById<EditText>(R.id.buqian_et).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

            // The counter shows MAX_LENGTH minus the current length: 15 typed characters give 185.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.buqian_et_left).text = "还可以输入$MAX_LENGTH 字"
                } else {
                    findViewById<TextView>(R.id.buqian_et_left).text =
                        "还可以输入${MAX_LENGTH - s!!.length}字"
                }
            }
        })
        findViewById<RelativeLayout>(R.id.buqian_type).apply {
            isClickable = true
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    showTypePicker()
                }
            })
        }

        findViewById<ImageView>(R.id.buqian_img).apply {
            isClickable = true
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The presenter's picture path holds the chosen picture:
                    // empty means no picture yet, so the picker opens; otherwise the picture is
                    // previewed full screen.
                    val picture = mPresenter.picturePath
                    if (picture.isNullOrEmpty()) {
                        openPhotoPicker()
                    } else {
                        IntentImpl.startAcivity(this@BuQianActivity,PhotoPagerActivity::class.java ,
                            arrayOf("lists" to listOf("file://" + mPresenter.picturePath),
                                "list_position" to 0)
                        )
                    }
                }
            })
        }

        findViewById<Button>(R.id.buqian_ok).apply {
            isClickable = true
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    submit()
                }
            })
        }

        findViewById<ImageView>(R.id.buqian_delete).apply {
            isClickable = true
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                   displayImage("")
                }
            })
        }

        // Clears any picture path in the presenter and shows the add placeholder with the delete
        // icon hidden.
        displayImage("")
    }

    fun setTypeName(typeName: String) {
        findViewById<TextView>(R.id.buqian_type_name).text = typeName
    }

    private fun loadData() {
        setTitleText("补签")
        // Without both values the sign info can't be requested, so the page shows a toast and
        // stays unloaded.
        if (taskId.isNullOrEmpty() || date.isNullOrEmpty()) {
            _toast(this, "id 获取失败，请退出页面重试")
            return
        }

        // Posting queues the load on the view's message queue, so it starts only after onCreate
        // has returned.
        findViewById<TextView>(R.id.buqian_type_name).post { mPresenter.loadSignInfo(taskId!!, date!!) }
    }

    private fun showTypePicker() {
        val picker = mPresenter.showTypePicker()
        // The picker is anchored to the course view.
        picker.toggle(findViewById<TextView>(R.id.buqian_course))
    }

    /**
     * One photo at most; the request code 233 is matched in onActivityResult.
     */
    private fun openPhotoPicker() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(this, 233)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other requests are ignored, leaving the current picture unchanged.
        if (resultCode == RESULT_OK && requestCode == 233) {
            val photos = data?.getStringArrayListExtra("SELECTED_PHOTOS")
            if (photos.isNullOrEmpty()) return
            // The picker allows only one photo, so the first entry is the chosen one.
            val img = photos[0]
            displayImage(img)
        }
    }

    private fun displayImage(path: String) {
        mPresenter.picturePath = path
        if (mPresenter.picturePath.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.buqian_delete).visibility = View.GONE
            GlideApp.with(this)
                    .load(R.mipmap.jiaxiao_publish_add_img)
                    .apply(RequestOptions().centerCrop())
                    .into(findViewById<ImageView>(R.id.buqian_img))
        } else {
            findViewById<ImageView>(R.id.buqian_delete).visibility = View.VISIBLE
            GlideApp.with(this)
                    .load("file://" + path)
                    .apply(RequestOptions().centerCrop())
                    .into(findViewById<ImageView>(R.id.buqian_img))
        }
    }

    /**
     * Checks run in order: type, then reason, then picture; the first missing one shows a toast
     * and stops the submit.
     */
    private fun submit() {
        val typeName = findViewById<TextView>(R.id.buqian_type_name).text
        if (typeName.isNullOrEmpty()) {
            showToast("请选择请假类型")
            showTypePicker()
            return
        }
        val reason = findViewById<EditText>(R.id.buqian_et).text
        if (reason.isNullOrEmpty()) {
            showToast("请填写补签理由")
            findViewById<EditText>(R.id.buqian_et).isFocusableInTouchMode = true
            return
        }
        val image = mPresenter.picturePath
        if (image.isNullOrEmpty()) {
            showToast("请选择假条图片")
            return
        }

        // The shown type label is turned back into the value the presenter submits.
        val leaveTypeValue = mPresenter.getLeaveTypeValue(findViewById<TextView>(R.id.buqian_type_name).text.toString())
        val retroactiveReason = findViewById<EditText>(R.id.buqian_et).text.toString()
        val retroactivePicture = mPresenter.picturePath
        //上课时间段
        val sectionStartEnd = mPresenter.model!!.section_start_end
        mPresenter.submitSign(taskId!!, date!!, leaveTypeValue, retroactiveReason, retroactivePicture, sectionStartEnd)
    }

    /**
     * Sends the task id back under "taskid" so the caller knows which task was handled.
     */
    fun returnResult() {
        val intent = Intent()
        intent.putExtra("taskid", taskId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buqian)

        taskId = intent.getStringExtra("taskid")
        date = intent.getStringExtra("date")
        // Must come before loadData, which uses the presenter through a posted call.
        mPresenter = RetroactivePresenter(this)

        loadData()
    }
}
