/*
 * Abstract base screen for choosing when to order (ASAP or a later date and time) and where (new
 * address, saved address or current location) before searching restaurants. onCreateView wires the
 * buttons with ASAP selected. onActivityCreated starts a location listener that either yields a
 * fix at once or waits for the first fix. The current-location button searches immediately when a
 * fix exists; otherwise it shows a progress dialog, and locationReady runs the search when the fix
 * arrives. Saved addresses require login, which is handled by a deferred runnable posted from
 * onResume. Subclasses supply the layout and title.
 */
package com.pelleza.android.fragments.base;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.maps.CurrentLocationManager;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Calendar;

public abstract class DeliveryBaseFragment extends TimePickerFragment implements
		View.OnClickListener, DialogInterface.OnCancelListener {

	private String tag = this.getClass().getSimpleName();
	
	protected abstract int getLayoutId();
	/**
	 * Created once per instance, and again after onDestroy ended a wait for the first fix; the null
	 * check in onActivityCreated keeps a rebuilt view from starting a second location listener.
	 */
	private CurrentLocationManager lm;
	/**
	 * Set by the current-location button and cleared by locationReady. A fix that arrives later
	 * starts a search only if the user already asked for one.
	 */
	private boolean locationPressed;

	/**
	 * Last known fix. It stays null until initLocationListener or the first-fix callback supplies
	 * one.
	 */
	private Location mLocation;
	
	/**
	 * Null means ASAP. This field is separate from the private selected date kept in
	 * TimePickerFragment.
	 */
	private Calendar mSelectedDate = null;
	
	private Button vLaterBtn;
	private View vAsapBtn;
	
	
	

	private WaiterProgressDialog mProgressDialog;

	/**
	 * Works together with mPostLoginRunnable: onResume posts the runnable only while both are set,
	 * and the runnable clears this flag.
	 */
	private boolean requestLogIn = false;

	private Runnable mPostLoginRunnable;

	@Override
	protected boolean hasActionBar() {
		return true;
	}
	
	@Override
	public double getRadius() {
		// The -1 returned here is passed unchanged to the search and navigation calls in this
		// class; subclasses may override it.
		return -1;
	}
	

	
	/**
	 * Receives only times that passed the checks in TimePickerFragment.onTimeSet, so later
	 * searches use a valid date.
	 */
	TimePickerFragment.OnDateTimeSetListener listener = new TimePickerFragment.OnDateTimeSetListener() {
		
		@Override
		public void onTimeSet(Calendar date) {
			mSelectedDate = date;
			

			
			Log.i(tag, "The date/time has been set");

		}
	};


	protected abstract String getActionBarTitle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		if (requestLogIn && mPostLoginRunnable != null) {
			// Posting to the view defers the login follow-up until after the resume pass, on the
			// UI thread.
			getView().post(mPostLoginRunnable);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);

		vAsapBtn = v.findViewById(R.id.deliveryBtnASAP);
		// A rebuilt view always starts in ASAP mode, so the date is cleared to match the selected
		// button.
		vAsapBtn.setSelected(true);
		mSelectedDate = null;
		vAsapBtn.setOnClickListener(this);

		vLaterBtn = (Button) v.findViewById(R.id.deliveryBtnLater);
		vLaterBtn.setOnClickListener(this);
		

		v.findViewById(R.id.deliveryBtnAddAddress).setOnClickListener(this);
		v.findViewById(R.id.deliveryBtnSavedAddress).setOnClickListener(this);
		v.findViewById(R.id.deliveryBtnCurrentLocation).setOnClickListener(
				this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (lm == null) {
			lm = new CurrentLocationManager(getActivity()
					.getApplicationContext(),
					null);

			try {
				// Returns a known fix or null. A thrown exception ends up in the toast below and
				// no listener is kept waiting.
				mLocation = lm.initLocationListener();

				if (mLocation == null) {
					lm.setOnFirstFixListener(new CurrentLocationManager.LocationUpdateListener() {

						@Override
						public void updateLocation(Location location) {
							mLocation = location;
							// Updates stop after the first fix, so this callback runs at most once
							// per listener.
							DeliveryBaseFragment.this.lm.stopLocationUpdates();
							locationReady();
						}
					});
				} else {
					lm.stopLocationUpdates();
					// At start locationPressed is false, so this call only matters if the button
					// was already pressed.
					locationReady();
				}
			} catch (Exception ex) {
				showToast(getActivity(),
						"There are no location providers enabled.");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Still waiting for the first fix: the updates end with the fragment, and
		// onActivityCreated starts them again if it is shown again.
		if (lm != null && mLocation == null) {
			lm.stopLocationUpdates();
			lm = null;
		}
	}

	/**
	 * Reached from the first-fix callback, or at start with a known fix. Synchronized so
	 * locationPressed is checked and cleared under one lock.
	 */
	private synchronized void locationReady() {
		try {
			if (locationPressed) {
				locationPressed = false;
	
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
	
				doSearchRestaurants(mLocation, getServiceType(), mSelectedDate,
						getRadius(), new TaskCallback<Result>() {
	
							@Override
							public void success(Context context, Result result) {
								SearchRestaurantsResult searchResults = (SearchRestaurantsResult) result;
	
								if (searchResults.results == null
										|| searchResults.results.size() == 0) {
									showMessageDialog(getActivity(), "Message",
											"We're sorry, but we don't currently have any restaurants in your area. If you're interested in helping us expand in your area, please contact us at help@restaurant-app.example. Click OK to try again.");
	
								} else {
	
									// The results are handed to the next screen together with the
									// location and date that produced them.
									goToRestaurantsFragment(getServiceType(),
											mSelectedDate,
											getRadius(),
											mLocation,
											searchResults);
								}
	
							}
	
							@Override
							public void fail(Context context, Throwable caught) {
								onFail(context, caught);
							}
						});
			}
		} catch(Exception ex) {
			// Any exception raised while starting the search is logged and dropped.
			Log.w(tag, "Out of context");
		}
		
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.fragments.base.BaseFragment#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.deliveryBtnASAP:
			dismissKeyboard(v);
			if (!v.isSelected()) {
				v.setSelected(true);
				vLaterBtn.setSelected(false);
			}
			// Choosing ASAP always discards any previously picked date.
			mSelectedDate = null;

			break;
		case R.id.deliveryBtnLater:
			dismissKeyboard(v);
			// Tapping Later always opens the picker, even when Later is already selected. Passing
			// this as the cancel listener makes a cancelled or rejected pick fall back to ASAP
			// through onCancel.
			if (!v.isSelected()) {
				v.setSelected(true);
				vAsapBtn.setSelected(false);
				
				showDateTimePicker(listener, this);
				
			} else {
				vAsapBtn.setSelected(false);
				
				showDateTimePicker(listener, this);
			}
			
			break;

		case R.id.deliveryBtnAddAddress:
			dismissKeyboard(v);

			// The new-address flow receives the current date, which is null for ASAP.
			goToAddAddress(0, getServiceType(), mSelectedDate, getRadius());

			break;

		case R.id.deliveryBtnCurrentLocation:
			dismissKeyboard(v);

			// processLocationClick runs whether or not the user is logged in.
			if (AppUtils.isLoggedIn(getActivity())) {
				processLocationClick();
			} else {
				processLocationClick();
			}

			break;
		case R.id.deliveryBtnSavedAddress:
			dismissKeyboard(v);

			if (AppUtils.isLoggedIn(getActivity())) {
				goToAddresses(0, getServiceType(), mSelectedDate,
						getRadius());
			} else {
				// The follow-up is stored before going to login. After returning, onResume posts
				// it, it navigates only if login succeeded, and it clears requestLogIn in either
				// case so it runs once.
				requestLogIn = true;
				mPostLoginRunnable = new Runnable() {

					@Override
					public void run() {
						if (AppUtils.isLoggedIn(getActivity())) {
							goToAddresses(0, getServiceType(), mSelectedDate,
									getRadius());
						}

						requestLogIn = false;
					}
				};

				goToLogin(0);
			}

			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void processLocationClick() {
		locationPressed = true;

		// Without a fix, the dialog just waits, and locationReady dismisses it and searches when
		// the first fix arrives.
		if (mLocation == null) {
			mProgressDialog = new WaiterProgressDialog(getActivity(),
					R.style.CustomDialogTheme);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(true);
			mProgressDialog.show();

		} else {
			doSearchRestaurants(mLocation, getServiceType(), mSelectedDate,
					getRadius(), new TaskCallback<Result>() {

						@Override
						public void success(Context context, Result result) {
							SearchRestaurantsResult searchResults = (SearchRestaurantsResult) result;

							if (searchResults.results == null
									|| searchResults.results.size() == 0) {
								ConfirmationCallback cc = new ConfirmationCallback() {

									@Override
									public void onConfirm() {
										processLocationClick();
									}

								};

								showMessageDialog(getActivity(), "Message",
										"We're sorry, but we don't currently have any restaurants in your area. If you're interested in helping us expand in your area, please contact us at help@restaurant-app.example. Click OK to try again.");
							} else {

								goToRestaurantsFragment(getServiceType(),
										mSelectedDate,
										getRadius(), mLocation, searchResults);
							}
						}

						@Override
						public void fail(Context context, Throwable caught) {
							onFail(context, caught);
						}
					});
		}
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.i(tag, "On cancel called");
		// Simulating an ASAP tap reselects ASAP, deselects Later and clears the date.
		onClick(vAsapBtn);
	}

	
}
