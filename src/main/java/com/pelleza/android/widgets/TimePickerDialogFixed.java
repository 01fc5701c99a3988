/*
 * Tracks two flags across the dialog's life: onClick sets mTimeSet for OK, while cancel() and a
 * wrapped caller Cancel listener set mCancelled. onStop reads both and, after a cancel with no OK,
 * posts one onTimeSet carrying the picker's hour and minute as they stand when it runs.
 */
package com.pelleza.android.widgets;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * The platform time picker, which calls onTimeSet once: with the picked time on OK, or, after a
 * cancel (Back, outside touch or the Cancel button), once the cancel listeners have run, so that
 * a caller that marks the cancel in its cancel listener can ignore that call. A dismiss from code
 * reports nothing.
 */
public class TimePickerDialogFixed extends TimePickerDialog {

	/**
	 * Kept so that onStop can call the caller's listener itself.
	 */
	private final OnTimeSetListener mListener;
	private boolean mTimeSet;
	private boolean mCancelled;

	public TimePickerDialogFixed(Context context, OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		mListener = callBack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set before the superclass reports the time, so onStop sees the OK and posts nothing
		// more.
		if (which == BUTTON_POSITIVE) {
			mTimeSet = true;
		}
		super.onClick(dialog, which);
	}

	@Override
	public void cancel() {
		mCancelled = true;
		super.cancel();
	}

	@Override
	public void setButton(int whichButton, CharSequence text, final OnClickListener listener) {
		// The dialog's own listener and null pass through; only a caller's Cancel listener is
		// wrapped, so that its press counts as a cancel.
		if (whichButton != BUTTON_NEGATIVE || listener == this || listener == null) {
			super.setButton(whichButton, text, listener);
			return;
		}
		super.setButton(whichButton, text, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCancelled = true;
				listener.onClick(dialog, which);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mCancelled && !mTimeSet && mListener != null) {
			// Set before posting and never reset, so a later onStop of this instance posts nothing
			// again.
			mTimeSet = true;
			// Posted, so that it comes after the cancel listener, which the platform also posts.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mListener.onTimeSet(getTimePicker(), getTimePicker().getHour(),
							getTimePicker().getMinute());
				}
			});
		}
	}
}
