/*
 * Shows the teacher contact list held in the local database and pulls the user's offline chat
 * messages into it. After the activity is created, loadTeachers copies the stored teachers into
 * the teachers list, builds the adapter without the user's own entry, wires the letter side bar
 * and the floating section header, and then requests offline messages. A successful non-empty
 * reply is first written as message rows, then folded per sender into recent-contact rows, with a
 * bus event posted for each sender. The position field caches the top visible row between scroll
 * callbacks, and refresh repeats the whole sequence.
 */
package com.example.beixin.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.example.beixin.BaseFragment
import com.example.beixin.adapter.ContactTeacherAdapter
import com.example.belvavio.bus.RxBus
import com.example.beixin.common.ApiUrls
import com.example.belvavio.data.CommonUtils
import com.example.beixin.data.SpUtils
import com.example.belvavio.data.UserSession
import com.example.beixin.db.entity.ContactRecentModel
import com.example.belvavio.db.entity.MessageDbModel
import com.example.beixin.db.helper.DbUtils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.ContactTeacherModel
import com.example.belvavio.model.NormalCallBack
import com.example.beixin.model.OffLineModel
import com.example.belvavio.model.UserInfoModel
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.okhttptask.OkHttpTask
import kotlinx.android.synthetic.main.fragment_contact_teacher.*
import okhttp3.Call

class ContactTeachFragment : BaseFragment() {
    private lateinit var adapter: ContactTeacherAdapter
    private val teachers: MutableList<ContactTeacherModel> = arrayListOf()
    private lateinit var recentModel: ContactRecentModel
    /**
     * Top visible row seen by the last onScroll call that had a section; -1 until then, so the
     * first such call always sets the header text.
     */
    private var position = -1

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: ContactTeachFragment? = null

        /**
         * Creates the fragment on the first call and returns that same object on later calls for
         * as long as instance holds it.
         */
        fun getOrCreateInstance(): ContactTeachFragment {
            if (instance == null) {
                instance = ContactTeachFragment()
            }
            return instance as ContactTeachFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contact_teacher
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // loadTeachers reaches views through synthetic accessors and uses the activity, so it
        // needs both to exist, as they do at this point.
        loadTeachers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadTeachers() {
        // Cleared first so that refresh does not append the stored teachers a second time.
        teachers.clear()
        // The database list is read twice, once for the size check and once for copying; each row
        // maps field for field into a ContactTeacherModel.
        if (DbUtils.getInstance().getDbTeacherList().size != 0) {
            DbUtils.getInstance().getDbTeacherList().forEach {
                teachers.add(
                    ContactTeacherModel(
                        it.teacher_id,
                        it.im_teacher_id,
                        it.teacher_name,
                        it.teacher_photo,
                        it.teacher_phone,
                        it.teacher_sex,
                        it.class_id,
                        it.class_name,
                        it.course_code,
                        it.course_name,
                        it.fristPinyin,
                        it.pinyin
                    )
                )
            }
        }
        // Adapter and listeners are set up from local data before the request, so the list shows
        // without waiting for the network.
        setupListAdapter()
        fetchOfflineMessages()
    }

    private fun fetchOfflineMessages() {
        // Both recid and uid carry the user's chat id; the school code comes from preferences.
        OkHttpTask.get()
            .url(ApiUrls.offlineMessageUrl)
            .param("recid", UserSession.getImid(activity))
            .param("school_code", SpUtils.getString(activity, "sp_key_school_id", ""))
            .param("uid", UserSession.getImid(activity))
            .build()
            .queue(object : NormalCallBack<BaseModel<OffLineModel>>() {
                // Does nothing unless data and its list are non-null and the list is non-empty.
                // Saving comes before updateRecent, so the message rows are already stored when
                // updateRecent posts its bus event for each sender.
                fun handleResult(t: BaseModel<OffLineModel>, integer: Int?) {
                    if (t.data != null) {
                        if (t.data.list != null) {
                            if (t.data.list.size != 0) {
                                saveMessages(t.data.list)
                                updateRecent(t.data.list)
                            }
                        }
                    }
                }

                override fun success(data: BaseModel<OffLineModel>, integer: Int?) {
                    this.handleResult(data, integer)
                }

                // Failure, empty reply and the after hook are ignored, so a failed fetch leaves
                // the list and database as they were loaded.
                override fun error(call: Call?, errorMsg: String?, integer: Int?) {

                }

                override fun empty(integer: Int?) {

                }

                override fun after(integer: Int?) {

                }
            })
    }

    /**
     * Builds one recent-contact row per sender in the reply, then updates that sender's row or
     * inserts a new one. Each entry needs at least one record, because the preview content and
     * time come from record[0].
     */
    private fun updateRecent(msgList: List<OffLineModel.ListEntity>) {
        for (model in msgList) {
            recentModel = ContactRecentModel()
            val teacher = DbUtils.getInstance().getDbTeacherModelById(model.sendid.toString())
            // Name, photo, sex and course are copied only when the looked-up teacher's id matches
            // the sender; otherwise they stay at the new model's defaults. A null or empty course
            // name is stored as an empty string.
            if (teacher.teacher_id == model.sendid.toString()) {
                recentModel.title = teacher.teacher_name
                recentModel.teacher_name = teacher.teacher_name
                recentModel.teacher_photo = teacher.teacher_photo
                recentModel.teacher_sex = teacher.teacher_sex
                if (teacher.course_name.isNullOrEmpty()) {
                    recentModel.course_name = ""
                } else {
                    recentModel.course_name = teacher.course_name
                }
            }
            // The count adds to the stored recent count only when the sender is in the teacher
            // table: a stored count of 2 plus 3 new records gives 5. A sender not in that table
            // gets 1 whatever its record count.
            if (DbUtils.getInstance()
                    .getDbTeacherListById(model.sendid.toString()).size != 0
            ) {
                recentModel.count =
                    DbUtils.getInstance().getDbRecentCountById(model.sendid.toString()) + model.record.size
            } else {
                recentModel.count = 1
            }
            recentModel.content = model.record[0].data
            recentModel.teacher_id = model.sendid.toString()
            recentModel.time = model.record[0].created
            // Update or insert is chosen by whether a recent row already exists for the sender id,
            // so a sender that has a row is updated rather than inserted again.
            if (DbUtils.getInstance()
                    .getDbRecentListById(model.sendid.toString()).size != 0
            ) {
                DbUtils.getInstance().updataRecentDB(
                    recentModel
                )
            } else {
                DbUtils.getInstance().insertRecentDB(recentModel)
            }
            // Posted once per sender, after that sender's row is written, with code 12345 and no
            // payload.
            RxBus.post(RxBus.MsgEvent(12345, null))
        }
    }

    /**
     * Turns every record of every entry into one MessageDbModel, sorts the whole batch by date and
     * writes it with a single insert call.
     */
    private fun saveMessages(msgList: List<OffLineModel.ListEntity>) {
        val messageList: MutableList<MessageDbModel> = mutableListOf()
        msgList.forEach { listEntity ->
            val sendId: String = listEntity.sendid.toString()
            val sendType = listEntity.sendtype
            val recId: String = listEntity.tid.toString()
            // recId and groupId both take tid, so the receiver is tid whichever branch below runs.
            val groupId: String = listEntity.tid.toString()
            listEntity.record.forEach {
                val messageDbModel = MessageDbModel()
                val msgType = it.type.toString()
                val msgId = it.msgid
                messageDbModel.msgid = msgId
                messageDbModel.content = it.data
                messageDbModel.date = it.created
                messageDbModel.isPlay = false
                // Server rows are stored as finished: progress 100, status 1, not resending, not
                // playing, and isGroup 1 for every row.
                messageDbModel.progress = 100
                messageDbModel.isResend = false
                messageDbModel.isGroup = 1
                messageDbModel.sendType = sendType
                messageDbModel.status = 1
                messageDbModel.type = msgType
                messageDbModel.pType = listEntity.ptype
                messageDbModel.voice_length = it.voice_length
                // For a send type of 2 the message counts as sent by this user to tid.
                if (sendType == 2) {
                    messageDbModel.fromMe = true
                    messageDbModel.sendid = UserSession.getImid(activity)
                    messageDbModel.recid = groupId
                } else {
                    messageDbModel.fromMe = false
                    messageDbModel.sendid = sendId
                    messageDbModel.recid = recId
                }
                // Records of type "3" are stored as unread (0); all other types as read (1).
                if (msgType == "3") {
                    messageDbModel.isRead = 0
                } else {
                    messageDbModel.isRead = 1
                }
                messageList.add(messageDbModel)
            }
        }
        CommonUtils.sortMessagesByDate(messageList)
        DbUtils.getInstance().insertMessageList2Table(messageList)
    }

    private fun setupListAdapter() {
        //联系人列表，去除自己
        val contactTeachers: MutableList<ContactTeacherModel> = arrayListOf()
        teachers.forEach {
            val id = it.teacher_id
            val userInfoModel: UserInfoModel =
                UserSession.getUserInfo(activity)!!
            // The user's own row is left out: its id is the user's tch_id, or the chat id where
            // the list carries that instead. It needs the stored user info to be non-null.
            if (id == userInfoModel.tch_id || id == UserSession.getImid(activity)) {
            } else {
                contactTeachers.add(it)
            }
        }
        // A new adapter replaces the old one on each load, and setupListeners registers both
        // listeners again against it.
        adapter = ContactTeacherAdapter(activity, contactTeachers)
        sortListView.adapter = adapter
        setupListeners()
    }

    private fun setupListeners() {
        sideBar.setOnTouchingLetterChangedListener { s ->
            val position = adapter.getPositionForSection(s[0].toInt())
            if (position != -1) {
                sortListView.setSelection(position)
            }
        }

        sortListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                //不用写入代码
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                val llSuspension = xuanfuLayout
                // Sections are character codes, since the header text is section.toChar(). When
                // the top row has no section the header is hidden.
                val section = adapter.getSectionForPosition(firstVisibleItem)
                if (section == -1) {
                    llSuspension.visibility = View.GONE
                } else {
                    // Row where the following section starts. When it is the row right after the
                    // top one, the incoming section pushes the header up.
                    val nextSecPosition = adapter.getPositionForSection(section + 1)
                    //判断缓存的position和当前滚动到的Position是否相同，不相同则更新悬浮View的值
                    if (firstVisibleItem != position) {
                        val params = llSuspension.layoutParams as ViewGroup.MarginLayoutParams
                        params.topMargin = 0
                        llSuspension.layoutParams = params
                        top_char.text = section.toChar().toString()//添充头部悬浮View内容的方法
                    }
                    if (nextSecPosition == firstVisibleItem + 1) {
                        val childView = view.getChildAt(0)//获得该listView中第一项的实例
                        if (childView != null) {
                            val titleHeight = llSuspension.height//获得当前悬浮View的高度
                            val bottom = childView.bottom//返回底部 Y 坐标。  （若item高度为50，滚动时item的Y值在50~0之间变化）
                            val params = llSuspension.layoutParams as ViewGroup.MarginLayoutParams
                            // With a header height of 40 and a top-row bottom of 25, topMargin
                            // becomes -15, so the header moves up 15 px as the next section's row
                            // rises.
                            if (bottom < titleHeight) {
                                //滑动距离
                                params.topMargin = bottom - titleHeight
                                llSuspension.layoutParams = params
                            } else {
                                // Reset to 0 only when needed, so each scroll frame does not
                                // request a new layout.
                                if (params.topMargin != 0) {
                                    params.topMargin = 0
                                    llSuspension.layoutParams = params
                                }
                            }
                        }
                    }
                    // Cached only for rows that have a section, so the header text is rewritten
                    // only when the top row changes.
                    position = firstVisibleItem
                }
            }
        })
    }

    /**
     * Reloads teachers from the database, rebuilds the adapter and listeners, and fetches offline
     * messages again.
     */
    fun refresh() {
        loadTeachers()
    }
}
