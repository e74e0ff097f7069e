/*
 * A vertical index strip of the letters A to Z plus "#", drawn as equal-height rows that can be
 * touched to pick one. onDraw splits the height into one row per entry and draws each letter
 * centered, with the touched one in a different colour and a larger size. dispatchTouchEvent maps
 * the touch's y position to a row. When the row changes, it reports the letter to the listener and
 * shows it in the optional hint view. Lifting the finger or cancelling hides the hint and clears
 * the highlight.
 */
package com.example.belvavio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.belvavio.data.CommonUtils;
import com.example.zhangyi.bxzx_tob_android.R;

public class SideBar extends View{  //选择字母索引的侧边栏
	public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",  //26个字母，总共是27个数据
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z", "#"};
	/**
	 * -1 means no letter is touched, so onDraw highlights none.
	 */
	private int currentIndex = -1;
	private Paint paint = new Paint();
	private TextView hintView;   //显示当前选中字母的提示框

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		// Compared with the new row, so the listener fires only when the finger crosses into a
		// different row, not on every move.
		final int previousIndex = currentIndex;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// The row is taken from y in rows of the drawn height, as onDraw lays them out. Example:
		// height 540 and y=100 gives 100/20 = 5.0, which is "F". A y above or below the rows gives
		// an index outside 0..26, which the range check drops.
		final int i = (int) (y / (getHeight() / LETTERS.length));
		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A lifted finger or a cancelled gesture clears the selection.
				currentIndex = -1;
				invalidate();
				if (hintView != null)
					hintView.setVisibility(View.INVISIBLE);
				break;
			// ACTION_DOWN lands here too, so the first touch already selects a letter.
			default:
				if (previousIndex != i) {
					if (i >= 0 && i < LETTERS.length) {
						if (listener != null)
							listener.onTouchingLetter(LETTERS[i]);
						if (hintView != null) {
							hintView.setText(LETTERS[i]);
							hintView.setVisibility(View.VISIBLE);
						}

						currentIndex = i;
						invalidate();
					}
				}
				break;
		}
		return true;//消费所有触摸事件
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int height = getHeight();
		final int width = getWidth();
		// Integer division. A height of 540 over 27 entries gives rows of 20 pixels each.
		final int singleHeight = height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(R.color._7d7e7f));
			paint.setAntiAlias(true);
			paint.setTextSize(CommonUtils.dipToPx(getContext(), 10.0F));
			if (i == currentIndex) {
				paint.setColor(getResources().getColor(R.color._ff3b30));
				paint.setTextSize(CommonUtils.dipToPx(getContext(), 12.0F));
			}
			final float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom of each row; row 0 draws at y=20 with 20-pixel rows.
			final float yPos = singleHeight * i + singleHeight;   //获得y坐标
			canvas.drawText(LETTERS[i], xPos, yPos, paint);  //在Canvas上画 字母
			// Resetting after each letter clears the highlight colour and size, so the next pass
			// starts again from the plain settings.
			paint.reset();
		}
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * Passing null is allowed; the touch handling checks for it before calling.
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	/**
	 * Optional view that shows the touched letter; the touch handling checks for null before using
	 * it.
	 */
	public void setTextView(TextView hintView) {
		this.hintView = hintView;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetter(String s);
	}
}
