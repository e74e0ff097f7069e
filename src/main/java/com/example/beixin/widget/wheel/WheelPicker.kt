/*
 * Shows a bottom popup with a title and three wheels, configured through the nested Builder, which
 * holds the title, the three adapters, the callback and the starting indices. Construction
 * inflates the layout and binds the wheels at once. toggle dims the activity and shows the popup,
 * and dismissing by any route restores the window. Each wheel change updates its stored index, and
 * the confirm or cancel text closes the popup before reporting those indices, or the cancel, to
 * the callback.
 */
package com.example.beixin.widget.wheel

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.example.beixin.widget.wheel.adapter.WheelListAdapter
import com.example.beixin.widget.wheel.adapters.WheelViewAdapter
import com.example.zhangyi.bxzx_tob_android.R

/**
 * 时间滚动选择器
 */
class WheelPicker<T, T1, T2>(
    private val activity: Activity,
    private val builder: Builder<T, T1, T2>
) : View.OnClickListener, OnWheelChangedListener {

    private lateinit var popupWindow: PopupWindow
    /**
     * These initializers are declared above the init block, so they run first and the indices are
     * set before initPopup reads them.
     */
    private var selectedFirst = builder.getDefaultFirst()
    private var selectedSecond = builder.getDefaultSecond()
    private var selectedThird = builder.getDefaultThird()

    init {
        this.initPopup()
    }

    /**
     * 初始化对话框
     */
    private fun initPopup() {
        // Inflating with a null parent means the root's own layout params are not applied; the
        // popup sizes set below govern instead.
        val view: View = LayoutInflater.from(activity).inflate(R.layout.pop_time_picker, null)
        // The popup starts at full size; below, the width stays match-parent and the height
        // becomes wrap-content.
        popupWindow = PopupWindow(view, MATCH_PARENT, MATCH_PARENT)
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.animationStyle = R.style.AnimBottom
        popupWindow.width = MATCH_PARENT
        popupWindow.height = WRAP_CONTENT
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        // Runs on every dismissal, whether from dismiss, toggle or a button, undoing the dimming
        // that toggle applied.
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val attributes = activity.window.attributes
                attributes.alpha = 1.0f
                // The dim-behind window flag that toggle added is cleared here.
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                activity.window.attributes = attributes
            }
        })
        bindViews(view)
    }

    /**
     * 设置界面
     */
    private fun bindViews(mView: View) {
        val wheelFirst: WheelView = mView.findViewById(R.id.id_wheel)
        // Tags 0, 1 and 2 let onChanged tell the wheels apart, since all three share this
        // listener.
        wheelFirst.tag = 0
        val wheelSecond: WheelView = mView.findViewById(R.id.id_wheel_1)
        wheelSecond.tag = 1
        val wheelThird: WheelView = mView.findViewById(R.id.id_wheel_2)
        wheelThird.tag = 2
        val tv_title = mView.findViewById<TextView>(R.id.tv_title)
        val tvCancel = mView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = mView.findViewById<TextView>(R.id.tv_confirm)
        tv_title.text = builder.getTitle()
        tvConfirm.isClickable = true
        tvConfirm.setOnClickListener(this)
        tvCancel.isClickable = true
        tvCancel.setOnClickListener(this)
        // Each scroll reports here, so the stored indices track the wheels while the popup is
        // open.
        wheelFirst.addChangingListener(this)
        wheelSecond.addChangingListener(this)
        wheelThird.addChangingListener(this)
        wheelFirst.setVisibleItems(8)
        wheelSecond.setVisibleItems(8)
        wheelThird.setVisibleItems(8)
        // Negative starting indices are raised to 0; for example, a default of -1 starts the first
        // wheel at item 0.
        if (selectedFirst < 0) {
            selectedFirst = 0
        }
        if (selectedSecond < 0) {
            selectedSecond = 0
        }
        if (selectedThird < 0) {
            selectedThird = 0
        }
        // The post delays the scroll to a later pass of the main thread, after this method has
        // assigned the adapter a few lines below.
        wheelFirst.post(object : Runnable {
            override fun run() {
                wheelFirst.setCurrentItem(selectedFirst, true)
            }
        })
        wheelFirst.setBackgroundColor(ContextCompat.getColor(activity, R.color._ffffff))
        // A null adapter from the builder passes through the nullable cast and is set as is.
        wheelFirst.viewAdapter = builder.getFirstAdapter() as WheelViewAdapter?
        wheelSecond.post(object : Runnable {
            override fun run() {
                wheelSecond.setCurrentItem(selectedSecond, true)
            }
        })
        wheelSecond.setBackgroundColor(ContextCompat.getColor(activity, R.color._ffffff))
        wheelSecond.viewAdapter = builder.getSecondAdapter() as WheelViewAdapter?
        wheelThird.post(object : Runnable {
            override fun run() {
                wheelThird.setCurrentItem(selectedThird, true)
            }
        })
        wheelThird.setBackgroundColor(ContextCompat.getColor(activity, R.color._ffffff))
        wheelThird.viewAdapter = builder.getThirdAdapter() as WheelViewAdapter?
    }

    /**
     * 隐藏对话框
     */
    fun dismiss() {
        // Closing only when showing avoids dismissing an already closed popup; the dismiss
        // listener then restores the window.
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    /**
     * 显示或隐藏对话框
     * @param view 根视图
     */
    fun toggle(view: View) {
        if (!popupWindow.isShowing) {
            // Alpha 0.4 plus the dim flag shade the activity while the popup sits at the bottom of
            // the given view's window; the dismiss listener reverses both.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val attributes = activity.window.attributes
            attributes.alpha = 0.4f
            activity.window.attributes = attributes
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        } else {
            popupWindow.dismiss()
        }
    }

    /**
     * Any tag other than 0 or 1, including a null wheel, updates the third index.
     */
    override fun onChanged(wheel: WheelView?, oldValue: Int, newValue: Int) {
        val tag = wheel?.tag
        if (tag == 0) {
            selectedFirst = newValue
        } else if (tag == 1) {
            selectedSecond = newValue
        } else {
            selectedThird = newValue
        }
    }

    /**
     * Implemented by the caller; onConfirm receives the three wheel indices rather than the items,
     * so the caller maps them back through its own data.
     */
    interface WheelCallBack {
        fun onCancel()
        fun onConfirm(first: Int, second: Int, third: Int)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Dismissing first restores the window before the callback sees the indices; with no
            // callback set, the selection is dropped silently.
            R.id.tv_confirm -> {
                this.dismiss()
                val callBack = builder.getCallBack()
                callBack?.onConfirm(this.selectedFirst, this.selectedSecond, this.selectedThird)
            }
            R.id.tv_cancel -> {
                this.dismiss()
                val callBack = builder.getCallBack()
                if (callBack != null)
                    callBack.onCancel()
            }
        }
    }

    /**
     * Setters return the builder for chaining. build hands this builder to the picker, which reads
     * the title, adapters and defaults during construction, so later changes to those have no
     * effect. The callback is read at each click, so it can still be replaced after build.
     */
    class Builder<T, T1, T2>(private val activity: Activity) {
        private var callBack: WheelCallBack? = null
        private var firstAdapter: WheelListAdapter<T>? = null
        private var secondAdapter: WheelListAdapter<T1>? = null
        private var thirdAdapter: WheelListAdapter<T2>? = null
        private var title: String? = null
        private var defaultFirst = 0
        private var defaultSecond = 0
        private var defaultThird = 0

        fun setTitle(title: String): Builder<T, T1, T2> {
            this.title = title
            return this
        }

        fun getTitle(): String? {
            return this.title
        }

        fun setCallBack(callBack: WheelCallBack): Builder<T, T1, T2> {
            this.callBack = callBack
            return this
        }

        fun getCallBack(): WheelCallBack? {
            return this.callBack
        }

        fun getDefaultFirst(): Int {
            return this.defaultFirst
        }

        fun getDefaultSecond(): Int {
            return this.defaultSecond
        }

        fun getDefaultThird(): Int {
            return this.defaultThird
        }

        fun setFirstAdapter(adapter: WheelListAdapter<T>): Builder<T, T1, T2> {
            this.firstAdapter = adapter
            return this
        }

        fun setSecondAdapter(adapter: WheelListAdapter<T1>): Builder<T, T1, T2> {
            this.secondAdapter = adapter
            return this
        }

        fun setThirdAdapter(adapter: WheelListAdapter<T2>): Builder<T, T1, T2> {
            this.thirdAdapter = adapter
            return this
        }

        fun getFirstAdapter(): WheelListAdapter<T>? {
            return this.firstAdapter
        }

        fun getSecondAdapter(): WheelListAdapter<T1>? {
            return this.secondAdapter
        }

        fun getThirdAdapter(): WheelListAdapter<T2>? {
            return this.thirdAdapter
        }

        fun build(): WheelPicker<T, T1, T2> {
            return WheelPicker(activity, this)
        }
    }

}
