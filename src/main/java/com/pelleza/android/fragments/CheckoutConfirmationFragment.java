/*
 * Shows the thank-you screen after checkout. It wires a call button and a feedback button, and
 * once the activity exists it runs the app-rating prompt and deletes the stored cart id and cart
 * service id. Other clicks go to BaseFragment.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.utils.AppRater;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.Consts;
import com.pelleza.android.utils.SessionStore;

public class CheckoutConfirmationFragment extends BaseFragment implements OnClickListener{
	public CheckoutConfirmationFragment(){

	}
	
	/**
	 * The fragment factory
	 */
	public static CheckoutConfirmationFragment newInstance() {
		CheckoutConfirmationFragment f = new CheckoutConfirmationFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_checkout_confirmation, container, false);
		view.findViewById(R.id.confirmationBtnCall).setOnClickListener(this);
		view.findViewById(R.id.confirmationBtnFeedback).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs on every onActivityCreated, so a recreated screen triggers the rater and the
		// cart-key removal again.
		AppRater.raterApp(getActivity());
		SessionStore.removePreference(getActivity(), "cartId");
		SessionStore.removePreference(getActivity(), "cartServiceId");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmationBtnCall:{
			// Dials the fixed number in Consts.WAITER_PHONE_NUMBER.
			AppUtils.makeCall(getActivity(), Consts.WAITER_PHONE_NUMBER);
			break;}
		case R.id.confirmationBtnFeedback:{
			// The literal `<version>` placeholder is swapped for whatever
			// AppUtils.getAppVersionName returns before the email is composed.
			String subject = "Foodapp.example Android app v<version> feedback";
			subject = subject.replace("<version>", AppUtils.getAppVersionName(getActivity()));
			AppUtils.sendEmail(getActivity(), "feedback@foodapp.example", subject);
			break;}
		default:{
			// Ids not handled here fall back to BaseFragment.onClick.
			super.onClick(v);
			break;}
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}
	
	@Override
	protected String getActionBarTitle() {
		return "Thank you";
	}
	
	@Override
	protected String getAnalyticsName() {
		return "Thank you Screen";
	}

}
