/*
 * Abstract base fragment that runs a two-step date-then-time picker and hands an accepted Calendar
 * to an OnDateTimeSetListener. showDateTimePicker stores both listeners, clears the selected date
 * and shows a date dialog starting at today. onDateSet builds the date and opens a time dialog at
 * the current time, with this fragment receiving onTimeSet. onTimeSet applies the hour and minute
 * and rounds the result. It then either reports cancel for past times and times inside the night
 * window, or passes the date on. Cancel paths on the time dialog set mIgnoreTimeSet so a following
 * onTimeSet applies nothing.
 */
package com.pelleza.android.fragments.base;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.alteria.utils.ToastUtils;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.DatePickerDialogFixed;
import com.pelleza.android.widgets.TimePickerDialogFixed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class TimePickerFragment extends BaseFragment implements
		TimePickerDialog.OnTimeSetListener {

	/**
	 * In this class the format is used only to build log messages.
	 */
	public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss", Locale.US);

	private String tag = getClass().getSimpleName();

	private Calendar mSelectedDate = null;
	private OnDateTimeSetListener listener;
	private boolean timeIsSet = false;
	private DialogInterface.OnCancelListener mCancelListener;


	protected void showDateTimePicker(OnDateTimeSetListener mListener,
			final DialogInterface.OnCancelListener cancelListener) {
		this.listener = mListener;
		mCancelListener = cancelListener;
		// Clearing the date lets onDateSet build a fresh value. It also lets the dismiss listener
		// tell a completed pick from an abandoned one.
		setSelectedDate(null);
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				Log.i(tag, "Date selected  " + year + "-" + monthOfYear + "-"
						+ dayOfMonth);
				// Only the first onDateSet of a picker run builds the date; any later call in the
				// same run is ignored.
				if (mSelectedDate == null) {
					// The instance starts at the current time, and only year, month and day are
					// replaced here.
					mSelectedDate = Calendar.getInstance();

					mSelectedDate.set(Calendar.YEAR, year);
					mSelectedDate.set(Calendar.MONTH, monthOfYear);
					mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);


					Log.i(tag,
							"The formated date is "
									+ isoDateFormat.format(mSelectedDate
											.getTime()));

					if (!timeIsSet) {
						Calendar cDate = Calendar.getInstance();
						int hour = cDate.get(Calendar.HOUR_OF_DAY);
						int minute = cDate.get(Calendar.MINUTE);

						TimePickerDialog timePickerDialog = new TimePickerDialogFixed(
								getActivity(), TimePickerFragment.this, hour,
								minute, false);

						timePickerDialog.getButton(1);
						
						timePickerDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										// If onTimeSet still fires after this cancel, it only
										// clears the flag instead of applying the time.
										mIgnoreTimeSet = true;
										cancelListener.onCancel(dialog);
									}
								});
						timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});
						
						timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){

				    	      @Override
				    	      public void onClick(DialogInterface dialog, int which) {
				    	       Log.d("Picker", "Cancel!");
				    	       mIgnoreTimeSet = true;
				    	       cancelListener.onCancel(dialog);
				    	      }
				    	     });

						timePickerDialog.show();

						
					}
				}
			}
		};

		Calendar currentDate = Calendar.getInstance();
		int mYear = currentDate.get(Calendar.YEAR);
		int mMonth = currentDate.get(Calendar.MONTH);
		int mDay = currentDate.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialogFixed(
				getActivity(), mDateSetListener, mYear, mMonth, mDay);
		datePickerDialog.setOnCancelListener(cancelListener);
		datePickerDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Closing the date dialog without picking a date reports cancel. Its
						// Cancel button only logs, so this listener is what reports the cancel for
						// that button too.
						if (mSelectedDate == null) {
							cancelListener.onCancel(dialog);
						}
					}
				});
		
		datePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){

      	      @Override
      	      public void onClick(DialogInterface dialog, int which) {
      	       Log.d("Picker", "Cancel!");
      	      }
      	     });

		datePickerDialog.show();

	}

	public static interface OnDateTimeSetListener {

		public void onTimeSet(Calendar date);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Without a date from the first step, a time is ignored.
		if( mSelectedDate != null) {
			if(mIgnoreTimeSet) {
				mIgnoreTimeSet = false;
			} else {
				mSelectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mSelectedDate.set(Calendar.MINUTE, minute);
				
				Log.i(tag, "The time has been set");
	
				Log.i(tag,
						"The current selected date/time is: "
								+ isoDateFormat.format(mSelectedDate.getTime()));
				
				// Rounding happens before the checks, so the checks and the listener see the
				// rounded value.
				mSelectedDate = AppUtils.roundDateToFiveMinutes(mSelectedDate);
				
				// times between 1:45AM and 6:00AM are rejected
				Calendar startDate = (Calendar) mSelectedDate.clone();
				// Both bounds are cloned from the selected day, so the window lies inside that
				// same date. For example, 3:10 is after 1:45 and before 6:00 and is rejected,
				// while 6:00 is not before endDate and passes.
				startDate.set(Calendar.HOUR_OF_DAY, 1);
				startDate.set(Calendar.MINUTE, 45);
				startDate.set(Calendar.SECOND, 0);
	
				Calendar endDate = (Calendar) mSelectedDate.clone();
				endDate.set(Calendar.HOUR_OF_DAY, 6);
				endDate.set(Calendar.MINUTE, 0);
				endDate.set(Calendar.SECOND, 0);
	
				// The past check comes first, so a past time inside the window gets only the
				// past-time toast. Both rejections pass a null dialog to the cancel listener.
				if (mSelectedDate.before(Calendar.getInstance())) {
					ToastUtils.showToast(getActivity(), "You can't select a time in the past");
					mCancelListener.onCancel(null);
				} else if (mSelectedDate.after(startDate)
						&& mSelectedDate.before(endDate)) {
					mCancelListener.onCancel(null);
					showMessageDialog(
							getActivity(),
							"Message",
							"Limit the range of times to 6:00AM thru 1:45AM");
				} else {
					// This is the only path that delivers a date to the listener.
					listener.onTimeSet(mSelectedDate);
				}
			}
		}

	}

	/**
	 * Set by the time dialog's cancel handlers and consumed by the next onTimeSet.
	 */
	private boolean mIgnoreTimeSet = false;
	public Calendar getSelectedDate() {
		return mSelectedDate;
	}

	public void setSelectedDate(Calendar mSelectedDate) {
		this.mSelectedDate = mSelectedDate;
	}


}
