/*
 * Shows the contacts picked on an earlier screen and sends one text or one picture to all of them
 * at once over the base class's webSocketService. The contacts are either students grouped by
 * class or a flat list of teachers, and the user can remove any of them. onCreate reads the
 * intent, builds selectedStus or selectedTeas from the checked entries, and binds the list. Each
 * send first joins recIds (recipient ids for the server) and picIds (one local pending id per
 * recipient, in list order). sendAndRecord, or uploadAndSend once the upload finishes, then writes
 * a pending row per id, updates the recent-contact table and sends a single JSON message. The add
 * button hands the edited selection back to the caller.
 */
package com.example.beixin.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.belvavio.online.BaseContactActivity

import com.example.zhangyi.bxzx_tob_android.R.id as ViewIds
import com.example.beixin.BelvaVioApplication
import com.example.belvavio.bus.RxBus
import com.example.beixin.data.Logger
import com.example.beixin.data.SpUtils
import com.example.belvavio.data.TeacherListHolder
import com.example.belvavio.data.UserSession
import com.example.belvavio.data.CommonUtils
import com.example.beixin.db.entity.ContactRecentModel
import com.example.belvavio.db.entity.MessageDbModel
import com.example.beixin.db.helper.DbUtils
import com.example.belvavio.model.ChooseStuInModel
import com.example.belvavio.model.ChooseStuModel
import com.example.beixin.model.ChooseTeaModel
import com.example.beixin.widget.IconTextView
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.jiang.android.multirecyclerview.adapter.BaseAdapter
import com.jiang.android.multirecyclerview.adapter.BaseViewHolder

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.iwf.photopicker.PhotoPicker

import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import org.json.JSONObject

class ImQunFaActivity : BaseContactActivity(),View.OnClickListener{


    /**
     * Picks the contact kind for the whole screen. 10102 means students grouped by class; every
     * other value takes the teacher branch in initIntentData, onActivityResult, onClick and the
     * send methods, while onCreate builds the teacher view only for 10101.
     */
    private var fromType : Int = 0
    /**
     * Header number, seeded from the caller's "count" extra. Cancel buttons lower it by one and
     * setCount overwrites it; it is never recounted from the selected lists.
     */
    private var count : Int = 0
    /**
     * Holds the last student copy built by prepareStuList; each checked student gets a fresh
     * instance.
     */
    private lateinit var stuInModel :ChooseStuInModel
    /**
     * Holds the last class group built by prepareStuList; the group is also added to selectedStus.
     */
    lateinit var selectedStuModel : ChooseStuModel
    /**
     * Created on first use by findViewCached.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Recipient ids joined with commas, rebuilt before every send and put in the JSON "recid"
     * field. sendMessage reads it after the upload, so the value set in onActivityResult must
     * still be there then.
     */
    private var recIds = ""
    /**
     * Living in the companion, picIds belongs to the class rather than to one activity instance.
     */
    companion object {
        // one pending message id per recipient, comma separated
        var picIds = ""
    }
    /**
     * Class groups passed in under "finishList"; only entries whose is_check is set are carried
     * into selectedStus.
     */
    private var finishedStus = mutableListOf<ChooseStuModel>()
    private var teachers = mutableListOf<ChooseTeaModel>()
    /**
     * One group per class holding the students still selected. Cancel buttons shrink the inner
     * classid lists and drop a group once it is empty.
     */
    private var selectedStus = mutableListOf<ChooseStuModel>()
    /**
     * Checked teachers still selected; cancel buttons remove entries from it.
     */
    private var selectedTeas = mutableListOf<ChooseTeaModel>()
    /**
     * Trimmed text of the last send, at most 340 characters.
     */
    private var content = ""

    /**
     * Looks a view up once and then serves it from viewCache. A null result is stored too, but a
     * null read counts as a miss, so that id is looked up again on the next call.
     */
    fun findViewCached(id: Int): View? {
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

    /**
     * initIntentData must run first, because fromType and the source lists come from the intent.
     * If fromType is neither 10102 nor 10101, no list is built or bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qunfa)
        setTitleText("私信群发")
        initIntentData()
        bindListeners()
        // The grouped student view hides the divider; the flat teacher view shows it.
        if (fromType== 10102) {//10102学生
            findViewCached(ViewIds.lineView)!!.visibility = View.GONE
            prepareStuList()
            refreshStuView()
        }
        else if (fromType == 10101){//老师

            findViewCached(ViewIds.lineView)!!.visibility = View.VISIBLE
            prepareTeaList()
            refreshTeaView()
        }
    }


    private fun initIntentData(){
        // Both extras default to 0. A fromType of 0 therefore takes the teacher branch below but
        // builds no view in onCreate.
        count = intent.getIntExtra("count",0)
        fromType = intent.getIntExtra("fromType",0)
        finishedStus.clear()
        teachers.clear()
        if (fromType == 10102)
            // For students the extra must hold the list; the cast result replaces the list cleared
            // above.
            finishedStus = intent.getSerializableExtra("finishList") as MutableList<ChooseStuModel>
        else {
            // Copies the holder's entries into this screen's own list, so later removals here
            // leave the holder's list unchanged.
            teachers.addAll(TeacherListHolder.teachers)

        }

    }
    /**
     * The activity itself handles clicks on add, image and send in onClick. The watcher swaps the
     * image button for the send button while there is text.
     */
    private fun bindListeners() {
        (findViewCached(ViewIds.add) as ImageView).setOnClickListener(this)
        (findViewCached(ViewIds.imImage) as IconTextView).setOnClickListener(this)
        (findViewCached(ViewIds.chat_send_btn) as TextView).setOnClickListener(this)
        (findViewCached(ViewIds.imChatInput) as EditText).addTextChangedListener(
                inputWatcher)
    }

    /**
     * Builds one new group per incoming class, holding fresh copies of only the checked students,
     * each with its check flag set to false. Example: class A has 3 students with 2 checked, and
     * class B has none checked. selectedStus ends up holding only A's group with 2 entries,
     * because B's empty group is added and then removed.
     */
    private fun prepareStuList(){
        for (classIdx in finishedStus.indices) {
            val list = mutableListOf<ChooseStuInModel>()
            for (idx in finishedStus[classIdx].classid!!.indices) {
                if (finishedStus[classIdx].classid!!.get(idx).`is_check`) {
                    val student_name = finishedStus[classIdx].classid!!.get(idx).`student_name`
                    val student_class = finishedStus[classIdx].classid!!.get(idx).`student_class`
                    val student_photo = finishedStus[classIdx].classid!!.get(idx).`student_photo`
                    val student_phone = finishedStus[classIdx].classid!!.get(idx).`student_phone`
                    val student_id = finishedStus[classIdx].classid!!.get(idx).`student_id`
                    val student_sex = finishedStus[classIdx].classid!!.get(idx).`student_sex`
                    val class_name = finishedStus[classIdx].classid!!.get(idx).`class_name`
                    // The copy keeps the student's fields but not the check state, so the caller's
                    // objects are not shared with this screen.
                    stuInModel =
                            ChooseStuInModel(student_name, student_class, student_photo, student_phone,
                                    student_id, student_sex, class_name, false)
                    list.add(stuInModel)
                }
            }

            // The group is built from the filtered list; its other constructor arguments are fixed
            // values.
            selectedStuModel = ChooseStuModel(false, false, 0, list)
            selectedStus.add(selectedStuModel)
            // Runs after each add and scans the whole list. An empty group is removed as soon as
            // it is added, so every group left in selectedStus has at least one student.
            val iterator = selectedStus.listIterator()
            while (iterator.hasNext()) {
                val tempStu = iterator.next()
                if (tempStu.classid!!.size == 0) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Binds a two-level list: an outer row per class group showing the class name, and inside it a
     * list of that group's students with avatar, name and a cancel button. If the outer adapter
     * already exists, it is only notified, and that rebinds every row from the current
     * selectedStus.
     */
    private fun refreshStuView() {
        (findViewCached(ViewIds.num) as TextView).text = "已选" + count + "位联系人"
        val multiRecyclerViewHes =
                findViewCached(ViewIds.recycleTop) as MultiRecyclerView?
        val adapter: RecyclerView.Adapter<*>
        if (multiRecyclerViewHes != null && multiRecyclerViewHes.adapter != null) {
            adapter = multiRecyclerViewHes.adapter
            adapter.notifyDataSetChanged()

        } else {
            (findViewCached(ViewIds.recycleTop) as MultiRecyclerView).config(
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false),
                    object : BaseAdapter() {
                        override fun getLayoutID(viewType: Int): Int {
                            return R.layout.item_qunfa
                        }

                        override fun onBindView(baseViewHolder: BaseViewHolder?, position1: Int) {
                            val textView: TextView =
                                    baseViewHolder?.getView(R.id.className) as TextView


                            val recyclerView = baseViewHolder!!.getView(R.id.recyclerDown) as MultiRecyclerView
                            // The class name is read from the group's first student. That works
                            // because empty groups are removed both here and by the cancel button.
                            textView.text = selectedStus.get(position1).classid!!.get(0).`class_name`

                            // The inner adapter is built once per row view. A recycled row keeps
                            // its old adapter and only gets notified; the adapter reads the row now
                            // bound from the inner list's tag.
                            recyclerView.tag = position1
                            if (recyclerView.adapter != null) {
                                recyclerView.adapter.notifyDataSetChanged()

                            } else {
                                recyclerView.config(
                                        LinearLayoutManager(this@ImQunFaActivity, LinearLayoutManager.VERTICAL, false),
                                        object : BaseAdapter() {
                                            override fun getLayoutID(viewType: Int): Int {
                                                return R.layout.item_qunfa_in
                                            }

                                            override fun onBindView(baseViewHolder: BaseViewHolder?, position: Int) {
                                                // Takes the outer row from the tag instead of the
                                                // captured position1, so a recycled inner adapter
                                                // reads the group its row is bound to now.
                                                val position1 = recyclerView.tag as Int
                                                val iconImageView =
                                                        baseViewHolder?.getView(R.id.avatar) as ImageView
                                                val name = baseViewHolder!!.getView(R.id.name) as TextView
                                                val cancel_btn =
                                                        baseViewHolder.getView(R.id.cancel) as IconTextView
                                                CommonUtils.loadAvatar(
                                                        this@ImQunFaActivity,
                                                        selectedStus.get(position1).classid!!.get(position).student_name,
                                                        selectedStus.get(position1).classid!!.get(position).student_sex,
                                                        iconImageView,
                                                        selectedStus.get(position1).classid!!.get(position).student_photo,
                                                        20
                                                )
                                                name.text = selectedStus.get(position1).classid!!.get(position).student_name
                                                // Each bind installs a fresh listener that captures
                                                // the row and item positions of this bind. The outer
                                                // notify below rebinds all rows, so the captured
                                                // positions are brought up to date after every
                                                // removal.
                                                cancel_btn.setOnClickListener(object :View.OnClickListener{
                                                    override fun onClick(v: View?) {
                                                        count--
                                                        (findViewCached(ViewIds.num) as TextView).text = "已选" + count + "位联系人"
                                                        // Removes by element, which drops the first entry
                                                        // equal to the student at this position.
                                                        selectedStus.get(position1).classid!!.remove(selectedStus.get(position1).classid!!.get(position))
                                                        // Drops the whole group once its last student is
                                                        // cancelled, so the outer rows after it move up by
                                                        // one. Example: cancelling the only student of group
                                                        // 0 makes group 1 become row 0.
                                                        if (selectedStus.get(position1).classid!!.size == 0){
                                                            selectedStus.removeAt(position1)
                                                        }
                                                        // Notifying the outer adapter rebinds every row, and
                                                        // through the rows their inner lists, so the class
                                                        // names and counts reflect the removal.
                                                        val multiRecyclerViewHes =
                                                                findViewCached(ViewIds.recycleTop) as MultiRecyclerView?
                                                        if (multiRecyclerViewHes != null) {
                                                            val adapter = multiRecyclerViewHes.adapter
                                                            if (adapter != null) {

                                                                adapter.notifyDataSetChanged()
                                                            }
                                                        }


                                                    }

                                                })

                                            }

                                            // Reads the row from the tag for the same reason
                                            // onBindView does, so the count matches the group
                                            // currently bound.
                                            override fun getItemCount(): Int {
                                                return selectedStus.get(recyclerView.tag as Int).classid!!.size
                                            }

                                            override fun clickable(): Boolean {
                                                return true
                                            }

                                        })

                            }
                            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT)
                            recyclerView.setLoadMoreEnabled(false)
                        }

                        override fun getItemCount(): Int {
                            return selectedStus.size
                        }

                        override fun clickable(): Boolean {
                            return true
                        }

                    })
        }
        (findViewCached(ViewIds.recycleTop) as MultiRecyclerView).setViewState(MultiRecyclerView.ViewState.CONTENT)
        (findViewCached(ViewIds.recycleTop) as MultiRecyclerView).setLoadMoreEnabled(false)


    }

    /**
     * Rebuilds selectedTeas from the teachers copied out of the holder, keeping only those with
     * is_check set. The flag must not be null, because of the non-null assertion.
     */
    private fun prepareTeaList(){
        selectedTeas.clear()
        for (index in teachers.indices) {
            if (teachers.get(index).`is_check`!!) {
                selectedTeas.add(teachers.get(index))
            }
        }
    }
    /**
     * Binds a flat list with one row per selected teacher. If an adapter already exists, it is
     * only notified.
     */
    private fun refreshTeaView(){
        (findViewCached(ViewIds.num) as TextView).text = "已选" + count + "位联系人"

        val multiRecyclerViewHes =
                findViewCached(ViewIds.recycleTop) as MultiRecyclerView?
        val adapter: RecyclerView.Adapter<*>
        if (multiRecyclerViewHes != null && multiRecyclerViewHes.adapter != null) {
            adapter = multiRecyclerViewHes.adapter
            adapter.notifyDataSetChanged()

        } else {
            (findViewCached(ViewIds.recycleTop) as MultiRecyclerView).config(
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false),
                    object : BaseAdapter() {
                        override fun getLayoutID(viewType: Int): Int {
                            return R.layout.item_qunfa_in
                        }

                        override fun onBindView(baseViewHolder: BaseViewHolder?, position: Int) {
                            val iconImageView =
                                    baseViewHolder?.getView(R.id.avatar) as ImageView
                            val name = baseViewHolder!!.getView(R.id.name) as TextView
                            val cancel_btn =
                                    baseViewHolder.getView(R.id.cancel) as IconTextView
                            CommonUtils.loadAvatar(
                                    this@ImQunFaActivity,
                                    selectedTeas.get(position).teacher_name,
                                    selectedTeas.get(position).teacher_sex,
                                    iconImageView,
                                    selectedTeas.get(position).teacher_photo,
                                    20
                            )
                            name.text = selectedTeas.get(position).teacher_name
                            cancel_btn.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    count--
                                    (findViewCached(ViewIds.num) as TextView).text = "已选" + count + "位联系人"
                                    // Removes by element, then notifies the whole adapter, so the
                                    // remaining rows rebind with their new positions and their
                                    // listeners capture those positions.
                                    selectedTeas.remove(selectedTeas.get(position))
                                    notifyDataSetChanged()

                                }

                            })

                        }

                        override fun getItemCount(): Int {
                            return selectedTeas.size
                        }

                        override fun clickable(): Boolean {
                            return true
                        }

                    })
        }
        (findViewCached(ViewIds.recycleTop) as MultiRecyclerView).setViewState(MultiRecyclerView.ViewState.CONTENT)
        (findViewCached(ViewIds.recycleTop) as MultiRecyclerView).setLoadMoreEnabled(false)
    }

    /**
     * Incoming socket messages get no handling on this screen.
     */
    override fun onMessageReceived(msg: String) {
    }

    /**
     * Shows the send button only while the input holds at least one character, and shows the image
     * button otherwise. Whitespace-only text counts as content here; the trim in onClick rejects
     * it.
     */
    private val inputWatcher = object : TextWatcher {
        private var currentText: CharSequence? = null
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Runs before afterTextChanged for every edit, so currentText is set by the time it is
        // read.
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            currentText = charSequence

        }

        override fun afterTextChanged(editable: Editable) {
            if (currentText!!.toString().isEmpty()) {
                (findViewCached(ViewIds.chat_send_btn) as TextView).visibility = View.GONE
                (findViewCached(ViewIds.imImage) as IconTextView).visibility = View.VISIBLE
                (findViewCached(ViewIds.chat_send_btn) as TextView).setTextColor(Color.parseColor("#CCCCCC"))
                (findViewCached(ViewIds.chat_send_btn) as TextView).isClickable = false


            } else {
                (findViewCached(ViewIds.chat_send_btn) as TextView).visibility = View.VISIBLE
                (findViewCached(ViewIds.imImage) as IconTextView).visibility = View.GONE
                (findViewCached(ViewIds.chat_send_btn) as TextView).setTextColor(Color.parseColor("#D63E3E"))
                (findViewCached(ViewIds.chat_send_btn) as TextView).isClickable = true

            }

        }
    }
    /**
     * Lets other code overwrite the header count. The header text changes only on the next refresh
     * or cancel.
     */
    fun setCount(p: Int){
        count = p
    }
    /**
     * Returns the live list, not a copy; the upload observer reads the selection through it.
     */
    fun getSelectedStus(): MutableList<ChooseStuModel>{
        return selectedStus
    }
    fun getSelectedTeas(): MutableList<ChooseTeaModel>{
        return selectedTeas
    }
    fun getCount() : Int{
        return count

    }

    /**
     * Handles the picked photo. Only the first path in SELECTED_PHOTOS is used, and the picker is
     * started with a limit of one photo. The image button opens the picker only when recipients
     * exist, so the joins below have at least one id to trim.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK &&(requestCode == 233||requestCode == 666) && data != null) {

            val picFile : String = data.getStringArrayListExtra("SELECTED_PHOTOS").get(0)

            if (fromType == 10102){//学生
                val students  :MutableList<ChooseStuInModel> = mutableListOf()
                for (stu in selectedStus){
                    students.addAll(stu.classid!!)
                }
                recIds = ""
                for (allstu in students){
                    recIds = recIds+allstu.`student_id`+","
                }
                // Drops the trailing comma. Example: students 7 and 9 give "7,9," and then "7,9".
                recIds = recIds.substring(0,recIds.length-1)
                picIds = ""
                // picIds is built in the same order, group by group and student by student, that
                // uploadAndSend walks. That order lets idArray[index] match each student with its
                // own pending id.
                for (stu in selectedStus){
                    for (allstu in stu.classid!!){
                        // Each pending id joins the school id, the teacher's tch_id, the recipient
                        // id and the current time, so ids differ per recipient even within one
                        // millisecond.
                        picIds = picIds + buildIdWithSuffix(allstu.student_id!!.toString()) + ","
                    }

                }
                picIds = picIds.substring(0,picIds.length-1)
                uploadAndSend(picIds,picFile)
            }else{//老师
                // Teachers are joined in list order, the same order uploadAndSend indexes with i.
                recIds = ""
                for (allstu in selectedTeas){
                    recIds = recIds+allstu.`teacher_id`+","
                }
                recIds = recIds.substring(0,recIds.length-1)
                picIds = ""
                for (stu in selectedTeas){
                    picIds = picIds + buildIdWithSuffix(stu.teacher_id!!.toString()) + ","
                }
                picIds = picIds.substring(0,picIds.length-1)
                uploadAndSend(picIds,picFile)
            }

        }
    }
    /**
     * Saves one pending row per recipient before the upload, so each message shows right away.
     * After the upload succeeds, each row gets the remote URL and the message goes out. If the
     * upload fails, the rows are marked failed.
     */
    private fun uploadAndSend(ids: String, imgUrl: String) {
        Logger.info("img_url =" + imgUrl)
        // Splitting picIds gives one pending id per recipient, in selection order.
        val idArray = ids.split(",")
        if (fromType == 10102) {
            var index = 0
            for (idx in selectedStus.indices) {
                val stuListIn = selectedStus[idx].classid!!
                val messageList: MutableList<MessageDbModel> = ArrayList()
                for (i in stuListIn.indices) {
                    // index runs across all groups and is not reset per class. Example: groups of
                    // 2 and 3 students consume ids 0–1 and then 2–4.
                    val messageModel = buildMessage(imgUrl, "2", idArray[index++], 0, selectedStus[idx].classid!![i].student_id!!)
                    messageList.add(messageModel)
                }
                for (m in messageList) {
                    DbUtils.getInstance().insertMessage2Table(m)
                }
            }
        } else {
            val messageList: MutableList<MessageDbModel> = ArrayList()
            for (i in selectedTeas.indices) {
                val messageModel = buildMessage(imgUrl, "2", idArray[i], 0, selectedTeas[i].teacher_id!!)
                messageList.add(messageModel)
            }
            for (model in messageList) {
                DbUtils.getInstance().insertMessage2Table(model)
            }
        }
        // Uploads the local file on an io thread and delivers the result on the main thread. An
        // http or https path is passed through without uploading, and an empty path fails.
        Single.create(FileUploader(imgUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {}
                    // On success, the remote URL becomes the recent-list preview and the message
                    // body. sendMessage then stores that URL on each pending row and sends it.
                    override fun onSuccess(uploadModelUrl: String) {
                        if (fromType == 10102) {
                            for (idx in getSelectedStus().indices) {
                                val stuListIn = getSelectedStus()[idx].classid!!
                                for (i in stuListIn.indices) {
                                    // Only contacts that already have a recent entry get a new one
                                    // with this URL and the current time; others are left
                                    // untouched.
                                    if (DbUtils.getInstance().getDbRecentListById(getSelectedStus()[idx].classid!![i].student_id).size != 0) {
                                        recentModel = ContactRecentModel()
                                        recentModel.title = getSelectedStus()[idx].classid!![i].student_name
                                        recentModel.teacher_id = getSelectedStus()[idx].classid!![i].student_id
                                        recentModel.teacher_name = getSelectedStus()[idx].classid!![i].student_name
                                        recentModel.teacher_sex = getSelectedStus()[idx].classid!![i].student_sex
                                        recentModel.teacher_photo = getSelectedStus()[idx].classid!![i].student_photo
                                        recentModel.time = System.currentTimeMillis().toString()
                                        recentModel.course_name = ""
                                        recentModel.content = uploadModelUrl
                                        // Update or insert is chosen by whether the whole recent
                                        // list is empty, not by this contact's entry.
                                        if (DbUtils.getInstance().dbRecentList.size != 0) {
                                            DbUtils.getInstance().updataRecentDB(recentModel)
                                        } else {
                                            DbUtils.getInstance().insertRecentDB(recentModel)
                                        }
                                    }
                                }
                            }
                        } else {
                            for (idx in getSelectedTeas().indices) {
                                if (DbUtils.getInstance().getDbRecentListById(getSelectedTeas()[idx].teacher_id).size != 0) {
                                    recentModel = ContactRecentModel()
                                    recentModel.title = getSelectedTeas()[idx].teacher_name
                                    recentModel.teacher_id = getSelectedTeas()[idx].teacher_id
                                    recentModel.teacher_name = getSelectedTeas()[idx].teacher_name
                                    recentModel.teacher_sex = getSelectedTeas()[idx].teacher_sex
                                    recentModel.teacher_photo = getSelectedTeas()[idx].teacher_photo
                                    recentModel.time = System.currentTimeMillis().toString()
                                    recentModel.course_name = getSelectedTeas()[idx].course_name
                                    recentModel.content = uploadModelUrl
                                    if (DbUtils.getInstance().dbRecentList.size != 0) {
                                        DbUtils.getInstance().updataRecentDB(recentModel)
                                    } else {
                                        DbUtils.getInstance().insertRecentDB(recentModel)
                                    }
                                }
                                // Sorts the list dbRecentList returns, using ContactRecentModel's
                                // own ordering, once for each teacher in the loop.
                                Collections.sort(DbUtils.getInstance().dbRecentList)
                            }
                        }
                        sendMessage(uploadModelUrl,ids, "2", 0, false,uploadModelUrl)
                    }

                    // The rows are marked failed by the chat service, as an unanswered send is.
                    override fun onError(e: Throwable) {
                        for (id in idArray) {
                            webSocketService.fail(id)
                        }
                    }
                })
    }
    /**
     * Three actions: send text, return the selection to the caller, or open the photo picker. Each
     * send path refuses to run without recipients and shows a toast instead.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.chat_send_btn ->{
                val input = (findViewCached(ViewIds.imChatInput) as EditText).text.toString()
                // Trims every character at or below space, which covers spaces and control
                // characters at both ends. The checks below then run on the trimmed text.
                content = input.trim { it <= ' ' }
                if (TextUtils.isEmpty(content)){
                    showToast("请输入内容")
                    return
                }
                else if (content.length >340){
                    // The limit counts UTF-16 chars of the trimmed text.
                    showToast("不能超过340字")
                    return
                }
                else{
                    if (fromType== 10102) {//10102学生
                        if (selectedStus.size == 0){
                            showToast("没有发布对象，请选择发布对象")
                            return
                        }else {
                            // Flattens all groups into one list, in selection order, for recIds.
                            val students  :MutableList<ChooseStuInModel> = mutableListOf()
                            for (stu in selectedStus){
                                students.addAll(stu.classid!!)
                            }
                            recIds = ""
                            for (allstu in students){
                                recIds = recIds+allstu.`student_id`+","
                            }
                            recIds = recIds.substring(0,recIds.length-1)
                            // A second flat list in the same order, so the pending ids line up
                            // with the indexing in sendAndRecord.
                            val students1  :MutableList<ChooseStuInModel> = mutableListOf()
                            for (stu in selectedStus){
                                students1.addAll(stu.classid!!)
                            }
                            picIds = ""
                            for (stu in students1){
                                picIds = picIds + buildIdWithSuffix(stu.student_id!!.toString()) + ","
                            }
                            picIds = picIds.substring(0,picIds.length-1)
                            // The input is cleared only after a send gets this far; the earlier
                            // returns keep the text.
                            sendAndRecord(content,picIds, false)
                        }
                    }else{//老师
                        if (selectedTeas.size == 0){
                            showToast("没有发布对象，请选择发布对象")
                            return
                        }else {
                            recIds = ""
                            for (allstu in selectedTeas){
                                recIds = recIds+allstu.`teacher_id`+","
                            }
                            recIds = recIds.substring(0,recIds.length-1)
                            picIds = ""
                            for (stu in selectedTeas){
                                picIds = picIds + buildIdWithSuffix(stu.teacher_id!!.toString()) + ","
                            }
                            picIds = picIds.substring(0,picIds.length-1)
                            sendAndRecord(content,picIds, false)
                        }

                    }

                }
                (findViewCached(ViewIds.imChatInput) as EditText).setText("")


            }
            R.id.add -> {
                if (fromType == 10102) {
                    val intent = Intent()
                    // Returns the current selection, including removals made here, under
                    // "sendlist", and closes the screen.
                    setResult(Activity.RESULT_OK, intent.putExtra("sendlist", selectedStus as Serializable))
                }else{
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent.putExtra("sendlist", selectedTeas as Serializable))
                }
                finish()
            }
            // Checks that someone is selected, then opens the picker for one photo with camera,
            // GIF and preview enabled. Request code 233 brings the result back to
            // onActivityResult.
            R.id.imImage ->{//跳转相册

                if (fromType== 10102){
                    if (selectedStus.size == 0){
                        showToast("没有发布对象，请选择发布对象")
                        return
                    }

                }else{
                    if (selectedTeas.size == 0){
                        showToast("没有发布对象，请选择发布对象")
                        return
                    }
                }
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(true)
                        .setPreviewEnabled(true)
                        .start(this, 233)
            }
        }
    }

    /**
     * Reused across the recent-table updates; a fresh instance is assigned for each contact before
     * it is filled.
     */
    private  var recentModel :ContactRecentModel = ContactRecentModel()
    /**
     * Sends a text message, type "1". It writes one pending row per recipient, registers every
     * pending id with webSocketService, refreshes the recent-table entries that already exist, and
     * then sends a single JSON message to all recipients.
     */
    private  fun sendAndRecord(text: String, ids: String, isFromGroup: Boolean) {
        val idArray = ids.split(",")
        var index = 0
        if (fromType == 10102) {
            for (idx in selectedStus.indices) {
                val stuListIn = selectedStus[idx].classid!!
                for (i in stuListIn.indices) {
                    // Takes the pending ids in the order picIds was built; index is not reset
                    // between classes.
                    val curPendingId = idArray[index++]
                    val messageModel = buildMessage(text, "1", curPendingId, 0, selectedStus[idx].classid!![i].student_id!!)
                    DbUtils.getInstance().insertMessage2Table(messageModel)
                }
            }
        } else {
            val messageList: MutableList<MessageDbModel> = ArrayList()
            for (i in selectedTeas.indices) {
                val messageModel = buildMessage(text, "1", idArray[i], 0, selectedTeas[i].teacher_id!!)
                messageList.add(messageModel)
            }
            for (model in messageList) {
                DbUtils.getInstance().insertMessage2Table(model)
            }
        }
        // Every pending id is registered before the single send, so each recipient's row has an id
        // tied to it.
        for (idx in idArray.indices) {
            webSocketService.setPendingId(idArray[idx])
        }
        if (fromType == 10102) {
            for (idx in selectedStus.indices) {
                for (a in selectedStus[idx].classid!!.indices) {
                    // Only contacts that already have a recent entry are refreshed with this text
                    // and the current time.
                    if (DbUtils.getInstance().getDbRecentListById(selectedStus[idx].classid!![a].student_id).size != 0) {
                        recentModel = ContactRecentModel()
                        recentModel.title = selectedStus[idx].classid!![a].student_name
                        recentModel.teacher_id = selectedStus[idx].classid!![a].student_id
                        recentModel.teacher_name = selectedStus[idx].classid!![a].student_name
                        recentModel.teacher_sex = selectedStus[idx].classid!![a].student_sex
                        recentModel.teacher_photo = selectedStus[idx].classid!![a].student_photo
                        recentModel.time = System.currentTimeMillis().toString()
                        recentModel.course_name = ""
                        recentModel.content = text
                        if (DbUtils.getInstance().dbRecentList.size != 0) {
                            DbUtils.getInstance().updataRecentDB(recentModel)
                        } else {
                            DbUtils.getInstance().insertRecentDB(recentModel)
                        }
                    }
                }
            }
        } else {
            for (idx in selectedTeas.indices) {
                if (DbUtils.getInstance().getDbRecentListById(selectedTeas[idx].teacher_id).size != 0) {
                    recentModel = ContactRecentModel()
                    recentModel.title = selectedTeas[idx].teacher_name
                    recentModel.teacher_id = selectedTeas[idx].teacher_id
                    recentModel.teacher_name = selectedTeas[idx].teacher_name
                    recentModel.teacher_sex = selectedTeas[idx].teacher_sex
                    recentModel.teacher_photo = selectedTeas[idx].teacher_photo
                    recentModel.time = System.currentTimeMillis().toString()
                    recentModel.course_name = selectedTeas[idx].course_name
                    recentModel.content = text
                    if (DbUtils.getInstance().dbRecentList.size != 0) {
                        DbUtils.getInstance().updataRecentDB(recentModel)
                    } else {
                        DbUtils.getInstance().insertRecentDB(recentModel)
                    }
                }
                // Sorts the list dbRecentList returns after each teacher is handled.
                Collections.sort(DbUtils.getInstance().dbRecentList)
            }
        }

        // One message goes out for all recipients: recid carries the comma-joined ids, and msgid
        // is a new id, not one of the pending ids. If building or sending throws, the exception is
        // only printed, so the toast and the bus event are skipped.
        try {
            val json = JSONObject()
            json.put("cmd", "message")
            json.put("data", text)
            json.put("is_group", 0)
            json.put("msgid", buildMsgId())
            json.put("recid", recIds)
            json.put("rectype", "1")
            json.put("type", "1")
            json.put("voice_length", 0)
            json.put("client_id", BelvaVioApplication.getInstance().token)
            webSocketService.sendText(json.toString())
            showToast("已发送")
            RxBus.post(RxBus.MsgEvent(12345, null))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Joins the stored school id (empty when none is stored), the teacher's tch_id and the current
     * milliseconds with no separator. Example: school "12", tch_id "34" and time 1000 give
     * "12341000". UserInfo must be present, because of the non-null assertion.
     */
    private fun buildMsgId(): String {
        return (SpUtils.getString(this, "sp_key_school_id", "") + UserSession.getUserInfo(this)!!.`tch_id` + System.currentTimeMillis())
    }
    /**
     * Same as buildMsgId, with the suffix placed before the time. Example: school "12", tch_id
     * "34", suffix "7" and time 1000 give "123471000".
     */
    private fun buildIdWithSuffix(suffix: String): String {
        return (SpUtils.getString(this, "sp_key_school_id", "")
                + UserSession.getUserInfo(this)!!.`tch_id`
                + suffix + System.currentTimeMillis())
    }
    /**
     * Builds a local row for a message this user sent to one recipient. Its status is 0, it is
     * marked read, and its date is the current milliseconds. msgid is the pending id that later
     * calls use to find the row.
     */
    private fun buildMessage(data: String, type: String, msgid: String, voiceLength: Int, recid: String): MessageDbModel {
        val messageDbModel = MessageDbModel()
        messageDbModel.recid = recid
        messageDbModel.msgid = msgid
        messageDbModel.setFromMe(true)
        messageDbModel.isResend = false
        messageDbModel.sendid = UserSession.getUserInfo(this)!!.`tch_id`
        messageDbModel.status = 0
        messageDbModel.content = data
        messageDbModel.type = type
        messageDbModel.sendType = 0
        messageDbModel.isGroup = 0
        messageDbModel.isPlay = false
        messageDbModel.progress = 0
        messageDbModel.pType = 0
        messageDbModel.isRead = 1
        messageDbModel.voice_length = voiceLength
        messageDbModel.date = System.currentTimeMillis().toString()
        return messageDbModel
    }
    /**
     * Finishes a picture send after the upload. It writes the remote URL onto each pending row by
     * its id, registers the id again with webSocketService, and sends one JSON message to recIds
     * with the given type.
     */
    private fun sendMessage(text: String, ids: String, type: String, voiceLength: Int, isFromGroup: Boolean,url : String) {
        val idArray = ids.split(",")
        for (idx in idArray.indices) {
            // Rows are matched by the pending ids created in onActivityResult, so ids must arrive
            // in the same string that uploadAndSend split.
            DbUtils.getInstance().updateImgOrAudioUrl(idArray[idx], url)
            webSocketService.setPendingId(idArray[idx])
        }
        try {
            val json = JSONObject()
            json.put("cmd", "message")
            json.put("client_id", BelvaVioApplication.getInstance().token)
            json.put("data", text)
            json.put("type", type)
            json.put("rectype", "1")
            // Uses the recIds field as onActivityResult last set it, because this call runs only
            // after the upload finishes.
            json.put("recid", recIds)
            json.put("msgid", buildMsgId())
            json.put("is_group", "0")
            json.put("voice_length", voiceLength)
            webSocketService.sendText(json.toString())
            showToast("已发送")
            RxBus.post(RxBus.MsgEvent(12345, null))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
