/*
 * Runs a screen that changes the signed-in user's phone number or email address. The user first
 * confirms their password with the server. They then type the new value, ask for a verification
 * code (which starts a two-minute button countdown) and submit that code. The mutable step field
 * decides what each click does in onClick, and the static currentType picks the phone or the email
 * branch. When the screen closes, finishWithResult returns the new value in the result intent, but
 * only once step has reached doneStep.
 */
package com.example.belvavio.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.data.UserSession
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.UserInfoModel
import com.example.beixin.model.mModel
import com.example.belvavio.widget.ProgressView
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.okhttptask.OkHttpTask
import kotlinx.android.synthetic.main.activity_xiugaishouji.*
import okhttp3.Call

class MeXiugaiPhoneEmailActivity : BaseToolBarActivity(), View.OnClickListener {
    /**
     * Companion fields are shared by every instance, so currentType keeps its last value between
     * launches until onCreate overwrites it from the "title" extra.
     */
    companion object {
        var phoneType=101;
        var emailType=102;
        var currentType=0;
    }
    /**
     * Step values; the flow is passwordStep, then phoneStep or emailStep depending on currentType,
     * then doneStep after the server accepts the code.
     */
    private val passwordStep=1;
    private val phoneStep=2;
    private val doneStep=3;
    private val emailStep=4;
    private var step=passwordStep;//步骤

    /**
     * The button state is kept in a field so that showPhoneInput and showEmailInput can restyle
     * mCountDown to match a countdown that is still running.
     */
    private val idleState=10;
    private val countingState=20;
    private var buttonState=idleState;//按钮状态：空闲|倒计时

    private var title="";

    /**
     * newPhone and newEmail are filled by the submit methods and read later by the result handlers
     * and finishWithResult.
     */
    private var password="";
    private var newPhone="";
    private var newEmail="";

    private var user:UserInfoModel?=null;
    /**
     * The timer is held in a field so finishWithResult can cancel it before the activity finishes.
     */
    private var countDownTimer: CountDownTimer?=null
    private val progressItems= mutableListOf<ProgressView.ProgressItem>()

    /**
     * Rebuilds the two-entry progress list, with title as the second label; the integer given with
     * each label depends only on whether step is passwordStep. It must run before a show method,
     * because those push progressItems into mProgressView.
     */
    private fun buildProgressItems(step:Int)
    {
        progressItems.clear()
        if(step==passwordStep)
        {
            progressItems.add(ProgressView.ProgressItem("确认密码",143))
            progressItems.add(ProgressView.ProgressItem(title,144))
        }
        else{
            progressItems.add(ProgressView.ProgressItem("确认密码",142))
            progressItems.add(ProgressView.ProgressItem(title,143))
        }
    }

    /**
     * For doneStep this only rebuilds the list; the result handlers update the views themselves in
     * that case.
     */
    private fun showStep(step:Int)
    {
        buildProgressItems(step);
        if(step==passwordStep)
            showPasswordInput();
        else if(step== phoneStep)
            showPhoneInput();
        else if(step== emailStep)
            showEmailInput();
    }

    /**
     * title must be set before showStep, because buildProgressItems uses it as a label. A missing
     * "title" key gives getInt's default 0, which is not phoneType, so the screen takes the email
     * wording. Missing extras make the !! throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xiugaishouji)
        val bundle = intent.extras
        currentType=bundle?.getInt("title")!!
        title=if(currentType== phoneType) "修改手机号" else "修改邮箱" ;
        setTitleText(title)
        showStep(step)
        user= UserSession.getUserInfo(this)
        mOK.setClickable(true)
        mOK.setOnClickListener(this)

    }
    /**
     * In the counting state the text is not set here, because onTick writes the remaining seconds
     * each second.
     */
    @SuppressLint("ResourceAsColor")
    private fun styleCountDown(state:Int)
    {
        if(state==idleState)
        {
            mCountDown.setClickable(true)
            mCountDown.setText("获取验证码")
            mCountDown.setTextColor(resources.getColor(R.color._0a60fe))
            mCountDown.setBackgroundResource(R.drawable.yanzhengma_hong_bg)
        }
        else{
            mCountDown.setTextColor(resources.getColor(R.color._d8d8d8))
            mCountDown.setClickable(false);
            mCountDown.setBackgroundResource(R.drawable.yanzhengma_hui_bg)

        }
    }

    /**
     * Changes only the object held in user and does nothing when user is null; nothing is written
     * back from this class.
     */
    private fun updateUserPhone(newPhone:String)
    {
        user?.u_phone=newPhone
    }
    private fun updateUserEmail(newEmail:String)
    {
        user?.u_email=newEmail
    }

    /**
     * Clears the field, shows the code row and routes mCountDown clicks to onClick. It then
     * reapplies buttonState, so a countdown that is still running keeps its disabled look.
     */
    private  fun  showPhoneInput()
    {
        mProgressView.setData(progressItems);
        mName.text="手机号"
        mValue.setText("")
        mValue.hint="请输入新手机号"
        mValue.inputType=InputType.TYPE_CLASS_TEXT
        mCodeRoot.visibility=View.VISIBLE;
        mCodeView.visibility=View.VISIBLE;
        mError.visibility=View.GONE
        mOK.text="下一步"
        mCountDown.setOnClickListener(this)
        styleCountDown(buttonState);

    }

    /**
     * Shows a one-button dialog; the button just dismisses it.
     */
    private fun showMessage(content:String)
    {
        AlertDialog.Builder(this)
                .setMessage(content)
                .setNegativeButton("确认", DismissClickListener)
                .show()
    }

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private  fun  showEmailInput()
    {
        mProgressView.setData(progressItems);
        mName.text="邮箱地址"
        mValue.setText("")
        mValue.hint="请输入你的新邮箱地址"
        mValue.inputType=InputType.TYPE_CLASS_TEXT
        mCodeRoot.visibility=View.VISIBLE;
        mCodeView.visibility=View.VISIBLE;
        mError.visibility=View.GONE
        mOK.text="下一步"
        mCountDown.setOnClickListener(this)
        styleCountDown(buttonState);
    }
   /**
    * The phone branch sends newValue and the email branch reads the newEmail field, so the
    * argument matters only for phone. Before doneStep the extra is an empty string; the result is
    * always RESULT_OK.
    */
   private fun finishWithResult(newValue:String)
   {
       countDownTimer?.cancel();
       val data=Intent();
       if(currentType== phoneType)
           data.putExtra("phone",if(step==doneStep) newValue else "")
       else
           data.putExtra("email",if(step==doneStep) newEmail else "")
       setResult(RESULT_OK,data)
       finish()
   }
    /**
     * Unlike the other input screens, this one leaves mValue's text and input type untouched and
     * hides the code row.
     */
    private  fun  showPasswordInput()
    {
        mProgressView.setData(progressItems);
        mName.text="密码"
        mValue.setHint("请输入密码")
        mCodeRoot.visibility=View.GONE;
        mCodeView.visibility=View.GONE;
        mError.visibility=View.GONE
        mOK.text="下一步"
    }
    /**
     * 验证密码
     */
    private fun verifyPassword()
    {
        // The body of a successful response is not inspected; reaching success is enough to
        // advance. after dismisses the progress indicator whichever way the request ends.
        password=mValue.text.toString().trim();
        if(password.isEmpty())
        {
            mError.visibility=View.VISIBLE
            mError.text="密码不能为空"
        }
        else
        {
            mError.visibility=View.GONE
            showWaiting()
            OkHttpTask.post()
                    .url("https://onlineapi.school.example/user/checkpwd")
                    .param("password",password)
                    .build()
                    .queue(object : NormalCallBack<BaseModel<String>>(){
                        override fun success(response: BaseModel<String>, status: Int?) {
                            // For example, currentType 101 gives phoneStep, and anything else
                            // gives emailStep.
                            step= if(currentType== phoneType) phoneStep else emailStep
                            showStep(step);
                        }
                        override fun after(status: Int?) {
                            dismissProgress()
                        }
                        override fun error(call: Call?, msg: String?, status: Int?) {
                            mError.visibility=View.VISIBLE
                            mError.text="原密码验证失败，请检查后重试"
                        }
                    })
        }
    }


    /**
     * 发送手机验证码
     */
    private fun sendPhoneCode()
    {
        // This local value hides the newPhone field, so asking for a code does not change what is
        // later returned.
        val newPhone=mValue.text.toString().trim();
        if(newPhone.isEmpty())
        {
            mError.visibility=View.VISIBLE
            mError.text="手机号不能为空"
        }
        else{
            // Clearing any earlier code keeps an old code from being submitted with the new
            // request.
            mCode.setText("")
            mError.visibility=View.GONE
            showWaiting()
            OkHttpTask.get()
                    .tag(this)
                    .url("http://onlineapi.school.example/sms/person")
                    .param("new_phone",newPhone)
                    .build()
                    .queue(object:NormalCallBack<Any>(){
                        override fun after(status: Int?) {
                            dismissProgress()
                        }
                        override fun error(call: Call?, msg: String?, status: Int?) {
                            mError.visibility=View.VISIBLE
                            mError.text="验证码发送失败，请稍后重试"
                        }
                        override fun success(response: Any, status: Int?) {
                            _toast(this@MeXiugaiPhoneEmailActivity,"验证码已发送到${newPhone} 手机上，请查收")
                            mError.visibility=View.VISIBLE
                            mError.text="如果您长时间没有收到验证码，您可以重新发送"
                            // The countdown starts only on success, so after a failure the button
                            // stays clickable for another try.
                            startCountDown()
                        }
                    })
        }
    }
    /**
     * 发送邮箱验证码
     */
    private fun sendEmailCode()
    {
        // Same flow as sendPhoneCode, using the mail endpoint and the new_mail parameter.
        val mail=mValue.text.toString().trim();
        if(mail.isEmpty())
        {
            mError.visibility=View.VISIBLE
            mError.text="邮箱地址不能为空"
        }
        else{
            mCode.setText("")
            mError.visibility=View.GONE
            showWaiting()
            OkHttpTask.get()
                    .tag(this)
                    .url("http://onlineapi.school.example/user/getemailcodebycode")
                    .param("new_mail",mail)
                    .build()
                    .queue(object:NormalCallBack<Any>(){
                        override fun after(status: Int?) {
                            dismissProgress()
                        }
                        override fun error(call: Call?, msg: String?, status: Int?) {
                            mError.visibility=View.VISIBLE
                            mError.text="验证码发送失败，请稍后重试"
                        }
                        override fun success(response: Any, status: Int?) {
                            _toast(this@MeXiugaiPhoneEmailActivity,"验证码已发送到${mail} 邮箱上，请查收")
                            mError.visibility=View.VISIBLE
                            mError.text="如果您长时间没有收到验证码，您可以重新发送"
                            startCountDown()
                        }
                    })
        }
    }

    /**
     * 启动倒计时
     */
    private fun startCountDown()
    {
        buttonState=countingState;
        styleCountDown(buttonState)
        // 2*1000*60 = 120000 ms in total, ticking every 1000 ms; a tick at 119500 ms left shows
        // "119秒". onFinish makes the button clickable again.
        countDownTimer=object :CountDownTimer(2*1000*60,1000){
            override fun onFinish() {
                buttonState=idleState
                styleCountDown(buttonState)
            }
            override fun onTick(millisUntilFinished: Long) {
                mCountDown.setText((millisUntilFinished/1000).toString()+"秒") ;
            }
        }
        countDownTimer?.start()
    }

    /**
     * 提交手机号更改
     */
    @SuppressLint("ResourceAsColor")
    private fun submitPhoneChange()
    {
        // Checks the phone first, then the code, and shows one error at a time; both values are
        // posted together.
        newPhone=mValue.text.toString().trim();
        if(newPhone.isEmpty())
        {
            mError.visibility=View.VISIBLE
            mError.text="手机号不能为空"
        }
        else
        {

            val verify_code=mCode.text.toString().trim();
            if(verify_code.isEmpty())
            {
                mError.visibility=View.VISIBLE
                mError.text="验证码不能为空"
            }
            else{
                mError.visibility=View.GONE
                showWaiting()
                OkHttpTask.post()
                        .url("http://onlineapi.school.example/sms/update")
                        .param("new_phone",newPhone)
                        .param("sms_code",verify_code)
                        .build()
                        .queue(object : NormalCallBack<BaseModel<mModel>>(){
                            override fun success(response: BaseModel<mModel>, status: Int?) {
                                // Throws if data or its code is null; the code string selects the
                                // outcome in handlePhoneResult.
                                val code=response.data!!.code;
                                handlePhoneResult(code!!)
                            }
                            override fun after(status: Int?) {
                                dismissProgress()
                            }
                            override fun error(call: Call?, msg: String?, status: Int?) {
                                mError.visibility=View.VISIBLE
                                mError.text="请求失败请重试"
                            }
                        })
            }
        }

    }

    /**
     * 提交邮箱修改
     */
    private fun submitEmailChange()
    {
        // Only the code is posted; newEmail is kept on this side for the user update and the
        // returned result.
        newEmail=mValue.text.toString().trim();
        if(newEmail.isEmpty())
        {
            mError.visibility=View.VISIBLE
            mError.text="邮箱地址不能为空"
        }
        else
        {
            val code=mCode.text.toString().trim();
            if(code.isEmpty())
            {
                mError.visibility=View.VISIBLE
                mError.text="验证码不能为空"
            }
            else{
                mError.visibility=View.GONE
                showWaiting()
                OkHttpTask.post()
                        .url("http://onlineapi.school.example/user/emailbycode")
                        .param("code",code)
                        .build()
                        .queue(object :NormalCallBack<BaseModel<mModel>>(){
                            override fun success(response: BaseModel<mModel>, status: Int?) {
                                handleEmailResult(response.data!!.code!!)
                            }
                            override fun after(status: Int?) {
                                dismissProgress()
                            }
                            override fun error(call: Call?, msg: String?, status: Int?) {
                                mError.visibility=View.VISIBLE
                               // Shows the callback's msg as it arrives; a null msg leaves mError
                               // with no text.
                               mError.text=msg
                            }
                        })
            }
        }
    }

    /**
     * Only "1" moves step to doneStep, so only then does finishWithResult return the number. "2"
     * relabels the button but leaves step at phoneStep, so the next click submits again. An
     * unlisted code leaves message empty, and the dialog is still shown.
     */
    fun handlePhoneResult(code:String)
    {
        var message:String="";
        when(code)
        {
            "0"->{
              message="手机号更新失败！"
            }
            "1"->{
                step=doneStep;
                buildProgressItems(step)
                mProgressView.setData(progressItems);
                updateUserPhone(newPhone)
                mOK.text="完成"
                message="手机号修改成功！"
            }
            "2"->{
               mOK.text="完成"
               message="您现在使用的手机号码正是此号码：${newPhone}，无需修改！！"
            }
            "3"->{
                message="验证码已过期，请重新获取验证码！"
            }
            "4"->{
                message="验证码输入错误！"
            }
        }
        showMessage(message)
}

    /**
     * Only "1" completes the change and updates user; "2" and "3" just explain, and any other code
     * shows an empty dialog.
     */
    fun handleEmailResult(code:String)
{
    var message:String="";
    when(code)
    {
        "1"->{
            step= doneStep;
            buildProgressItems(step)
            mProgressView.setData(progressItems);
            mOK.text="完成"
            updateUserEmail(newEmail)
            message="更新邮箱成功！"
        }
        "2"->{
            message="验证码不符！"
        }
        "3"->{
            message="验证码已过期，请重新获取验证码！"
        }
    }
    showMessage(message)
}
    /**
     * Back is routed to onBackPressed, which finishes with a result, and then super still receives
     * the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Does not call super; finishWithResult ends the activity with the phone value or an empty
     * string.
     */
    override fun onBackPressed() {
        finishWithResult(newPhone)
    }
    /**
     * mOK's action follows step, so at doneStep the same button closes the screen. mCountDown asks
     * for a code only during the phone or email step.
     */
    override fun onClick(v: View?) {
        val id=v?.id;
        if(id==R.id.mOK)
        {
            if(step==passwordStep)
                verifyPassword()
            else if(step==phoneStep)
                submitPhoneChange()
            else if(step==emailStep)
                submitEmailChange()
            else if(step==doneStep)
                onBackPressed()
        }
        else if(id==R.id.mCountDown)
        {
            if(step==phoneStep)
                sendPhoneCode()
            else if(step==emailStep)
                sendEmailCode()
        }

    }
}
