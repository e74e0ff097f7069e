/*
 * Loads the daily course list for a date chosen from a wheel picker and passes the result to
 * MainQianDaoFragment. buildDateLabels must run first: it adds 21 labels, from ten days before
 * today to ten days after, and selectedDayIndex indexes into them. loadData passes the selected
 * label to loadCourses, which turns it into a plain date for the request and stores the returned
 * items that getItems exposes. Every request carries one tag so release() can cancel them all.
 */
package com.example.beixin.presenter

import com.example.belvavio.fragment.MainQianDaoFragment
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.QianDaoItemModel
import com.example.beixin.widget.wheel.WheelPickerPopup
import com.example.beixin.widget.wheel.adapter.WheelListAdapter
import com.bravirio.okhttptask.OkHttpTask
import java.util.Calendar
import java.util.Date

/**
 * 签到界面处理器
 */

class QianDaoPresenter(private val fragment: MainQianDaoFragment) : GenericBase<MainQianDaoFragment>() {
    /**
     * Shared tag on every course request, so release() cancels them all with one call.
     */
    private val tag = "QianDaoPresenter"

    /**
     * 签到页面数据
     */
    private val items: MutableList<QianDaoItemModel>

    /**
     * 日期选择
     */
    private val dayRange = 10
    /**
     * With dayRange 10, buildDateLabels produces 21 labels: index 0 is ten days ago, 10 is today
     * and 20 is ten days ahead.
     */
    private var selectedDayIndex = dayRange // 下标为dayRange时是今日，之后为未来，之前为过去
    private val dateLabels: MutableList<String>

    init {
        this.items = ArrayList()
        this.dateLabels = ArrayList()
    }

    /**
     * Maps Calendar DAY_OF_WEEK constants to two-character labels, and any other value to an empty
     * string; formatDate relies on this length when it strips the last two characters.
     */
    private fun weekdayName(i: Int): String {
        when (i) {
            Calendar.SUNDAY -> return "周日"
            Calendar.MONDAY -> return "周一"
            Calendar.TUESDAY -> return "周二"
            Calendar.WEDNESDAY -> return "周三"
            Calendar.THURSDAY -> return "周四"
            Calendar.FRIDAY -> return "周五"
            Calendar.SATURDAY -> return "周六"
            else -> return ""
        }
    }

    /**
     * 获取QianDaoItemModel
     */
    private fun loadCourses(date: String) {
        OkHttpTask.get()
                .url("http://api.school.example/tchTask/sign/getdailycourse")
                .param("date", formatDate(date))
                .tag(tag)
                .build()
                .queue(object : NormalCallBack<BaseModel<List<QianDaoItemModel>>>() {
                    // onLoadFinished(null) signals success, while null data in the response is
                    // reported as the no-data message.
                    override fun success(listBaseModel: BaseModel<List<QianDaoItemModel>>, integer: Int?) {
                        items.clear()
                        if (listBaseModel.data != null) {
                            items.addAll(listBaseModel.data)
                            fragment.onLoadFinished(null)
                        } else {
                            fragment.onLoadFinished("暂无数据")
                        }
                    }

                    override fun empty(integer: Int?) {
                        items.clear()
                        fragment.onLoadFinished("暂无数据")
                    }

                    // The items are cleared and the error text is passed on as is, and it may be
                    // null.
                    override fun error(call: okhttp3.Call?, s: String?, integer: Int?) {
                        items.clear()
                        fragment.onLoadFinished(s)
                    }
                })
    }

    /**
     * For "今日 yyyy-MM-dd 周一", dropping the last two characters leaves "今日 yyyy-MM-dd ", removing
     * the "今日" prefix and trimming gives "yyyy-MM-dd", and the replace gives "yyyy/MM/dd".
     */
    fun formatDate(date: String): String {

        var date = date
        date = date.substring(0, date.length - 2) // 去掉尾部的星期
        if (date.startsWith("今日")) {
            return date.substring(2, date.length).trim().replace("-", "/")
        } else {
            return date.trim().replace("-", "/")
        }
    }

    override fun release() {
        OkHttpTask.instance().cancelTag(tag)
    }

    fun getItems(): List<QianDaoItemModel> {
        return items
    }

    fun loadData() {
        // Needs buildDateLabels to have run; otherwise dateLabels is empty and indexing it throws.
        loadCourses(dateLabels[selectedDayIndex])
    }


    fun showDatePicker(): WheelPickerPopup<String> {
        // The picker opens on the current selection, which is today (index 10) until the user
        // changes it.
        val builder = WheelPickerPopup.Builder<String>(fragment.activity).setIndex(selectedDayIndex)
        return builder.setAdapter(object : WheelListAdapter<String>(fragment.activity, dateLabels) {
            override fun getItemText(i: Int): CharSequence {
                return getItem(i)
            }
        }).setTitle("请选择日期")
                .setListener(object : WheelPickerPopup.WheelPickerListener {
                    override fun onCancel() {

                    }

                    // Stores the chosen index, so loadData and getSelectDate use the new label,
                    // then asks the fragment to reload.
                    override fun onConfirm(i: Int) {
                        selectedDayIndex = i
                        fragment.reload()
                    }
                })
                .build()
    }

    /**
     * Returns the full label, with any "今日" prefix and the weekday, not the slash form sent in
     * requests.
     */
    fun getSelectDate(): String {
        return dateLabels[selectedDayIndex]
    }

    /**
     * 构建日期列表
     */
    fun buildDateLabels() {
        // 格式类似于：yyyy-MM-dd 周一
        val calendar = Calendar.getInstance()
        // One builder is reused and cleared at the start of each iteration.
        val stringBuilder = StringBuilder()
        for (i in -dayRange..dayRange) {
            stringBuilder.delete(0, stringBuilder.length)
            // Resets to the current time on every pass, so each offset counts from today instead
            // of adding up.
            calendar.time = Date()
            calendar.add(Calendar.DATE, i)
            if (i == 0)
                stringBuilder.append("今日").append(" ")
            val year = calendar.get(Calendar.YEAR).toString()
            val month = calendar.get(Calendar.MONTH) + 1
            // Zero-pads to two digits: month 3 becomes "03", and 11 stays "11".
            val monthText = if (month < 10) "0" + month.toString() else month.toString()
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val dayText = if (day < 10) "0" + day.toString() else day.toString()
            val weekday = weekdayName(calendar.get(Calendar.DAY_OF_WEEK))

            val dateLabel = stringBuilder.append(year).append("-").append(monthText).append("-").append(dayText)
                    .append(" ").append(weekday)
                    .toString()

            // Labels are appended in order from -10 to +10 days, which puts today at index
            // dayRange.
            dateLabels.add(dateLabel)
        }
    }


}
