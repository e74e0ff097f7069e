/*
 * Drives a login screen by fetching area and school lists, showing wheel pickers for them, and
 * then sending a login request for the chosen school. Control runs through a PublishSubject:
 * callers of getSubject(), and the login success callback, emit an action code, and the
 * subscription made in init runs either the credential login or the user-info fetch. The cached
 * area and school lists and their selected indexes are shared by all calls, and confirming a new
 * area clears the schools and fetches them again for that area. A successful login saves the
 * credentials and the token, then triggers the user-info request, whose success saves the info and
 * navigates to the main screen. release() completes the subject and disposes the subscription.
 */
package com.example.beixin.presenter

import android.content.Context
import com.example.belvavio.activity.LoginActivity
import com.example.belvavio.data.UserSession
import com.example.belvavio.model.AreaModel
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.SchoolModel
import com.example.belvavio.model.TokenModel
import com.example.belvavio.model.UserInfoModel
import com.example.beixin.widget.wheel.WheelPickerPopup
import com.example.beixin.widget.wheel.adapter.WheelListAdapter
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.sp_saveString
import com.bravirio.okhttptask.OkHttpTask
import com.bravirio.okhttptask.builder.GetBuilder
import com.bravirio.okhttptask.builder.PostBuilder
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 用户登录处理器
 * <p>
 * 该处理器处理LoginActivity中的网络请求、响应处理以及提供
 * LoginActivity中需要的数据
 *
 * 负责的请求：
 *	1. 登录
 *	2. 获取地区列表
 *	3. 获取学校列表
 *
 */
class LoginPresenter(context: LoginActivity) : GenericBase<LoginActivity>() {

    /**
     * Nullable copy of the constructor's activity; every UI call below is guarded by a null check
     * or a safe call, except the pickers, which use !!.
     */
    private val activity: LoginActivity? = context

    /**
     * Action bus: values equal to actionLogin or actionUserInfo start work in the init
     * subscription, and any other value is ignored.
     */
    private val subject: Subject<Int>

    /**
     * Area cache that loadAreas replaces and showAreaPicker reads; when it is non-empty,
     * loadAreas(true) opens the picker without a network call.
     */
    private val areas: MutableList<AreaModel>
    /**
     * Schools for the currently selected area; clearSchools empties it whenever a different area
     * is confirmed.
     */
    private val schools: MutableList<SchoolModel>

    /**
     * 选择Adapter预留位置
     */
    private var schoolIndex: Int
    /**
     * Last confirmed area, so that confirming the same index again keeps the school list and
     * school selection.
     */
    private var lastAreaIndex: Int = 0
    /**
     * -1 means no area is chosen yet; loadSchools will not query schools until this is at least 0.
     */
    private var areaIndex: Int = 0

    /**
     * Subscription to the subject, kept so release() can dispose it.
     */
    private var disposable: Disposable? = null

    init {
        // 储存获取到的地区列表
        this.areas = ArrayList()
        // 储存获取到的学校列表
        this.schools = ArrayList()

        // 选择的学校预留位置
        this.schoolIndex = -1

        // 上一次选择的地区
        this.lastAreaIndex = -1

        // 当前选择的地区
        this.areaIndex = -1

        // A PublishSubject delivers only to subscribers present at emission time, so the
        // subscription is made here in the constructor, before anything can emit.
        this.subject = PublishSubject.create<Int>()

        // With actionLogin = 1 and actionUserInfo = 2, onNext(1) runs loginWithInput and onNext(2)
        // runs fetchUserInfo.
        this.disposable = subject.subscribe(object : Consumer<Int> {
            @Throws(Exception::class)
            override fun accept(integer: Int) {
                if (integer == actionLogin) {
                    loginWithInput()
                } else if (integer == actionUserInfo) {
                    fetchUserInfo()
                }
            }
        })
    }

    /**
     * 登录
     */
    private fun login(name: String, passwd: String) {
        // -1 means no school has been confirmed in the picker, so login stops with a toast instead
        // of indexing into schools.
        if (schoolIndex < 0) {
            if (activity != null)
                _toast(activity, "请选择学校")
        } else {
            if (activity != null)
                activity.showWaiting()
            // The school id is read from schools[schoolIndex], which works only because
            // clearSchools resets the index whenever the list is emptied.
            buildLoginRequest(name, passwd, schools[schoolIndex].schoolid)
                    .build()
                    .queue(object : NormalCallBack<BaseModel<TokenModel>>() {
                        // The waiting indicator is not dismissed here; the fetchUserInfo callbacks
                        // dismiss it, and that fetch is started through the subject below.
                        override fun success(tokenModelBaseModel: BaseModel<TokenModel>, integer: Int?) {
                            if (activity != null) {
                                // Credentials and school are saved before the token, and the
                                // user-info request is queued only after both are stored.
                                saveLoginInfo(activity, name, passwd, schools[schoolIndex].schoolid, schools[schoolIndex].schoolname)
                                UserSession.saveToken(activity, tokenModelBaseModel.data.token, tokenModelBaseModel.data.imid)
                                subject.onNext(actionUserInfo)
                            }
                        }

                        // Focus follows the error text: a message containing "密码" focuses the
                        // password field, and otherwise one containing "用户" focuses the name
                        // field, so the password check wins when both appear.
                        override fun error(call: okhttp3.Call?, s: String?, integer: Int?) {
                            if (activity != null) {
                                activity.dismissProgress()
                            }

                            if (s != null) {
                                if (activity != null) {
                                    _toast(activity, s)
                                }
                                if (s.contains("密码")) {
                                    if (activity != null) {
                                        activity.focusPassword()
                                    }
                                } else if (s.contains("用户")) {
                                    if (activity != null) {
                                        activity.focusName()
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Resets the list and the index together, so schoolIndex never points into a list that has
     * since changed, and blanks the displayed school name.
     */
    private fun clearSchools() {
        schools.clear()
        schoolIndex = -1
        if (activity != null) {
            activity.setSchool("")
        }
    }

    /**
     * Reads the current text of both input fields from the activity and passes it to login, which
     * also checks that a school is selected.
     */
    private fun loginWithInput() {
        val name = activity?.getLoginName()
        val passwd = activity?.getPassword()
        login(name.toString(), passwd.toString())
    }

    /**
     * 获取用户信息
     */
    private fun fetchUserInfo() {
        // Queued only after a successful login has saved the token; success stores the returned
        // info and leaves the login screen.
        buildUserInfoRequest()
                .build()
                .queue(object : NormalCallBack<BaseModel<UserInfoModel>>() {
                    override fun success(infoModelBaseModel: BaseModel<UserInfoModel>, integer: Int?) {
                        if (activity != null) {
                            activity.dismissProgress()
                            UserSession.saveUserInfo(activity.applicationContext, infoModelBaseModel.data)
                            activity.navigateToMain()
                        }
                    }

                    // In the empty case the indicator is dismissed and a toast reports that the
                    // user info could not be fetched; the screen stays as it is.
                    override fun empty(integer: Int?) {
                        if (activity != null) {
                            activity.dismissProgress()
                        }

                        if (activity != null) {
                            _toast(activity, "无法获取用户信息")
                        }
                    }

                    override fun error(call: okhttp3.Call?, s: String?, integer: Int?) {
                        if (activity != null) {
                            activity.dismissProgress()
                        }
                        if (s != null) {
                            if (activity != null) {
                                _toast(activity, s)
                            }
                        }
                    }
                })
    }


    /**
     * Exposes the action bus so the screen can emit getActionLogin() to start a login.
     */
    fun getSubject(): Subject<Int> {
        return subject
    }

    /**
     * 获取地区列表
     *
     * @param showProgress 是否显示Progress
     */
    fun loadAreas(showProgress: Boolean) {
        // With showProgress true and areas cached, the picker opens with no request. With
        // showProgress false, the list is always fetched again, with no indicator and no picker.
        if (showProgress && areas.size > 0) {
            if (activity != null) {
                activity.showAreaPicker()
            }
        } else {
            if (showProgress) {
                if (activity != null) {
                    activity.showWaiting()
                }
            }
            OkHttpTask.get()
                    .url("http://api.school.example/area/list")
                    .build()
                    .queue(object : NormalCallBack<BaseModel<List<AreaModel>>>() {

                        // Replaces the cache with the response; the picker opens only when
                        // showProgress was requested.
                        override fun success(listBaseModel: BaseModel<List<AreaModel>>, integer: Int?) {
                            areas.clear()
                            areas.addAll(listBaseModel.data)
                            if (showProgress) {
                                if (activity != null) {
                                    activity.showAreaPicker()
                                }
                            }
                        }

                        // The indicator is dismissed in after rather than in success or error.
                        override fun after(integer: Int?) {
                            if (activity != null) {
                                activity.dismissProgress()
                            }
                        }

                        override fun error(call: okhttp3.Call?, s: String?, integer: Int?) {
                            if (s != null) {
                                if (activity != null) {
                                    _toast(activity, s)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * 加载地区选择器
     */
    fun showAreaPicker(): WheelPickerPopup<AreaModel> {
        // The current areaIndex is preselected, which is -1 before the first choice; activity!!
        // throws if the activity is null.
        val builder = WheelPickerPopup.Builder<AreaModel>(activity!!).setIndex(areaIndex)
        return builder.setAdapter(object : WheelListAdapter<AreaModel>(activity, areas) {
            override fun getItemText(i: Int): CharSequence {
                return getItem(i).area
            }
        }).setTitle("请选择地区").setListener(object : WheelPickerPopup.WheelPickerListener {
            override fun onCancel() {

            }

            // Only a change of area resets the schools. With area 2 selected, confirming 2 does
            // nothing; confirming 5 updates the region label, clears the schools and fetches the
            // new list through loadSchools(false) without opening a picker.
            override fun onConfirm(i: Int) {
                if (lastAreaIndex != i) {
                    areaIndex = i
                    lastAreaIndex = areaIndex
                    activity?.setRegion(areas[areaIndex].area)
                    clearSchools()
                    loadSchools(false)
                }
            }
        }).build()
    }


    /**
     * 获取学校列表
     *
     * @param showProgress 是否显示Progress
     */
    fun loadSchools(showProgress: Boolean) {
        // Without a chosen area, it toasts and calls loadAreas(true), which shows the area picker
        // from the cache or after a fetch.
        if (areas.size == 0 || areaIndex < 0) {
            if (activity != null) {
                _toast(activity, "请先选择地区")
            }
            loadAreas(true)
        } else
            if (showProgress && schools.size > 0) {
                if (activity != null) {
                    activity.showSchoolPicker()
                }
            } else if (schools.size <= 0) {
                if (showProgress) {
                    if (activity != null) {
                        activity.showWaiting()
                    }
                }
                // The area's name, not an id, is sent as the query parameter.
                OkHttpTask.get()
                        .url("http://api.school.example/school/list")
                        .param("area", areas[areaIndex].area)
                        .build()
                        .queue(object : NormalCallBack<BaseModel<List<SchoolModel>>>() {
                            override fun success(listBaseModel: BaseModel<List<SchoolModel>>, integer: Int?) {
                                schools.clear()
                                schools.addAll(listBaseModel.data)
                                if (showProgress) {
                                    if (activity != null) {
                                        activity.showSchoolPicker()
                                    }
                                }
                            }

                            override fun after(integer: Int?) {
                                if (activity != null) {
                                    activity.dismissProgress()
                                }
                            }

                            override fun error(call: okhttp3.Call?, s: String?, integer: Int?) {
                                if (s != null) {
                                    if (activity != null) {
                                        _toast(activity, s)
                                    }
                                }
                            }
                        })
            }
    }

    /**
     * Preselects schoolIndex; confirming only stores the index and shows the name, which login
     * later uses to look up the school id.
     */
    fun showSchoolPicker(): WheelPickerPopup<SchoolModel> {
        val builder = WheelPickerPopup.Builder<SchoolModel>(activity!!).setIndex(schoolIndex)
        return builder.setAdapter(object : WheelListAdapter<SchoolModel>(activity, schools) {
            override fun getItemText(i: Int): CharSequence {
                return getItem(i).schoolname
            }
        }).setTitle("请选择学校").setListener(object : WheelPickerPopup.WheelPickerListener {
            override fun onCancel() {

            }

            override fun onConfirm(i: Int) {
                schoolIndex = i
                activity?.setSchool(schools[i].schoolname)
            }
        }).build()
    }

    /**
     * Completing the subject first makes any later onNext a no-op, and dispose then ends the init
     * subscription.
     */
    override fun release() {
        subject.onComplete()
        if (disposable != null)
            disposable!!.dispose()
    }

    companion object {
        /**
         * Declared as private vars, but no code in this class reassigns them; the getters below
         * expose them to the screen.
         */
        private var actionLogin = 1
        private var actionUserInfo = 2


        /**
         * 获取token
         * 参数列表：
         * schoolid 学校ID
         * userid  用户名
         * pwd  密码
         * usertype 登录类型，固定为1
         */
        fun buildLoginRequest(name: String, passwd: String, school_id: String): PostBuilder {
            // The builder is returned unbuilt, so the caller chains build() and queue() and can
            // add to the request first.
            return OkHttpTask.post()
                    .url("https://api.school.example/user/login")
                    .param("schoolid", school_id)
                    .param("userid", name)
                    .param("pwd", passwd)
                    .param("usertype", "1")
        }

        /**
         * 储存登录信息
         *
         * @param school_id 学校 ID
         * @param name      用户名
         * @param passwd    密码
         */
        fun saveLoginInfo(context: Context, name: String, passwd: String, school_id: String, school_name: String) {
            // Each value is written under its own fixed key, so every successful login overwrites
            // the previous values.
            sp_saveString(context, "sp_key_school_id", school_id)
            sp_saveString(context, "sp_key_school_name", school_name)
            sp_saveString(context, "key_username", name)
            sp_saveString(context, "key_password", passwd)
        }

        /**
         * 获取用户信息
         */
        fun buildUserInfoRequest(): GetBuilder {
            // Takes no parameters and is returned unbuilt for the caller to build and queue.
            return OkHttpTask.get()
                    .url("http://api.school.example/user/getuserinfo")
        }

        fun getActionLogin(): Int {
            return actionLogin
        }

        fun getActionUserInfo(): Int {
            return actionUserInfo
        }
    }
}
