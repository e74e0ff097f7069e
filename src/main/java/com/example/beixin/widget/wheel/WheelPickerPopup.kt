/*
 * Shows a single-column wheel picker in a bottom popup over a dimmed activity and reports the
 * chosen row. Builder gathers the title, adapter, listener and start index, and build() passes
 * itself to the popup, whose init copies the index and then inflates and wires the layout. toggle
 * shows or hides the popup, and onItemSelected keeps currentIndex in step with the wheel. The
 * confirm and cancel buttons close the popup before calling the listener.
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
import com.example.zhangyi.bxzx_tob_android.R

class WheelPickerPopup<T>(private val activity: Activity, private val builder: Builder<T>) : View.OnClickListener, OnItemSelectedListener {
    private lateinit var popup: PopupWindow
    /**
     * Row reported on confirm; it starts as the builder's index and then follows every wheel
     * selection.
     */
    private var currentIndex: Int = 0

    init {
        // The index is copied before initPopup because bindViews clamps it and scrolls the wheel
        // to it.
        this.currentIndex = builder.getIndex()
        this.initPopup()
    }

    private fun initPopup() {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_citypicker, null)
        popup = PopupWindow(view, MATCH_PARENT, MATCH_PARENT)
        popup.setBackgroundDrawable(BitmapDrawable())
        popup.animationStyle = R.style.AnimBottom
        popup.width = MATCH_PARENT
        // Setting the height after construction overrides the MATCH_PARENT given to the
        // constructor, so the popup wraps its content at the bottom of the screen.
        popup.height = WRAP_CONTENT
        popup.isOutsideTouchable = false
        popup.isFocusable = true
        // Undoes the dimming that toggle applies, however the popup is closed.
        popup.setOnDismissListener {
            val attr = activity.window.attributes
            attr.alpha = 1f
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            activity.window.attributes = attr
        }
        bindViews(view)
    }

    private fun bindViews(view: View) {
        val wheel: WheelView = view.findViewById(R.id.id_wheel)
        val title: TextView = view.findViewById(R.id.tv_title)
        val cancel: TextView = view.findViewById(R.id.tv_cancel)
        val confirm: TextView = view.findViewById(R.id.tv_confirm)

        title.text = builder.getTitle()
        confirm.isClickable = true
        confirm.setOnClickListener(this)
        cancel.isClickable = true
        cancel.setOnClickListener(this)

        wheel.onItemSelectedListener = this
        wheel.visibleItems = 8
        //保证“确定”有效
        if (currentIndex < 0) {
            currentIndex = 0
        }
        // The scroll is posted so it runs after bindViews returns, by which time the adapter
        // assigned below is in place.
        wheel.post { wheel.setCurrentItem(currentIndex, true) }
        wheel.setBackgroundColor(ContextCompat.getColor(activity, R.color._ffffff))
        wheel.viewAdapter = builder.getAdapter()
    }

    fun toggle(view: View) {
        if (!popup.isShowing) {
            // Dimming needs both FLAG_DIM_BEHIND and a window alpha lowered to 0.4; the dismiss
            // listener reverts both.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val attr = activity.window.attributes
            attr.alpha = 0.4f
            activity.window.attributes = attr
            popup.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        } else {
            popup.dismiss()
        }
    }

    override fun onItemSelected(wheel: WheelView, oldValue: Int, newValue: Int) {
        currentIndex = newValue
    }

    fun isShowing(): Boolean {
        return popup.isShowing
    }

    fun dismiss() {
        if (popup.isShowing) {
            popup.dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                // Dismissing first restores the activity window before the listener runs; with no
                // listener set, either button only closes the popup.
                dismiss()
                builder.getListener()?.onConfirm(currentIndex)
            }
            R.id.tv_cancel -> {
                dismiss()
                builder.getListener()?.onCancel()
            }
        }
    }

    interface WheelPickerListener {
        fun onCancel()
        fun onConfirm(position: Int)
    }

    /**
     * Fluent setter chain; fields that are never set stay null or 0, so a popup without a title or
     * adapter can still be built.
     */
    class Builder<T>(private val activity: Activity) {
        private var title: String? = null
        private var adapter: WheelListAdapter<T>? = null
        private var listener: WheelPickerListener? = null
        private var index = 0

        fun setIndex(index: Int): Builder<T> {
            this.index = index
            return this
        }

        fun setAdapter(adapter: WheelListAdapter<T>): Builder<T> {
            this.adapter = adapter
            return this
        }

        fun setListener(listener: WheelPickerListener): Builder<T> {
            this.listener = listener
            return this
        }

        fun setTitle(title: String): Builder<T> {
            this.title = title
            return this
        }

        fun getTitle(): String? {
            return title
        }

        fun getListener(): WheelPickerListener? {
            return listener
        }

        fun getIndex(): Int {
            return index
        }

        fun getAdapter(): WheelListAdapter<T>? {
            return adapter
        }

        fun build(): WheelPickerPopup<T> {
            return WheelPickerPopup(activity, this)
        }
    }
}
