/*
 * Draws the 27 entries of LETTERS in equal bands down the view and maps a touch's y position to
 * the band under it. dispatchTouchEvent keeps the touched index in choose and calls the listener
 * only when that index changes, and onDraw highlights the chosen entry. Lifting or cancelling
 * resets choose to -1 and hides the TextView.
 */
package com.dorderia.familyapp.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index beside the contact list. Touching or sliding over a letter reports it to the
 * listener and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {

	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private static final int TEXT_COLOR = Color.parseColor("#666666");
	private static final int SELECTED_COLOR = Color.parseColor("#1976D2");
	private static final int PRESSED_BACKGROUND = Color.parseColor("#22000000");

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The touched letter, or -1. */
	private int choose = -1;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Integer division leaves the leftover pixels blank at the bottom. A height of 550 gives
		// bands of 20 pixels and 10 unused pixels.
		int singleHeight = height / LETTERS.length;
		// Text fills 70% of a band, unless the view is so narrow that 60% of its width is smaller.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.6f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? SELECTED_COLOR : TEXT_COLOR);
			paint.setFakeBoldText(i == choose);
			// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
			// down by half the glyph height, which centres each letter in its band.
			float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The touch is banded over the full height in floats. On a 540-pixel view, a touch at y
		// 100 gives 100 / 540 * 27 = 5, the letter "F". A touch below the view gives 27 or more
		// and is ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			// Every path returns true, so the view consumes every event of the gesture.
			return true;
		}
		setBackgroundColor(PRESSED_BACKGROUND);
		// Staying on the same letter sends no repeat callback, and the range check drops positions
		// outside the 27 bands.
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}
