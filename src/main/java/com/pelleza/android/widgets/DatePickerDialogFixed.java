/*
 * Subclass of the platform DatePickerDialog with no behaviour of its own: the constructor hands
 * every argument straight to the superclass, where monthOfYear counts from 0.
 */
package com.pelleza.android.widgets;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The platform date picker. onDateSet comes only from the OK button; a dialog closed any other
 * way reports nothing, and its dismiss and cancel listeners tell the caller.
 */
public class DatePickerDialogFixed extends DatePickerDialog {

	public DatePickerDialogFixed(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
