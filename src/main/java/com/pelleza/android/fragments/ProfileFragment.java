/*
 * Shows the profile screen. Its buttons hand off to navigation and logout methods inherited from
 * BaseFragment, and a text view carries a tappable web link. The action bar is turned on with the
 * title "Profile" and a right button labelled "Logout". onClick handles that button's id by
 * logging out, and passes any other id it doesn't recognise to the base class.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
	
	public static ProfileFragment newInstance() {
		ProfileFragment f = new ProfileFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_profile, container, false);
		
		// All five buttons share this fragment's onClick, which tells them apart by view id.
		view.findViewById(R.id.profileBtnChangeEmail).setOnClickListener(this);
		view.findViewById(R.id.addressBtnAdd).setOnClickListener(this);
		view.findViewById(R.id.profileBtnEditName).setOnClickListener(this);
		view.findViewById(R.id.profileBtnManageAddresses).setOnClickListener(this);
		view.findViewById(R.id.profileBtnManageCreditCards).setOnClickListener(this);
		
		return view;
	}

	@Override
	protected String getAnalyticsName() {
		return "Profile Screen";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView t = (TextView) getView().findViewById(R.id.profileMoreInfo);
		// Html.fromHtml turns the anchor and bold tags into styled spans. LinkMovementMethod, set
		// on the next line, is what makes the link respond to taps.
		t.setText(Html.fromHtml("For more account managment tools and features, please login to <a href=\"http://www.ordering-site.example\"><b>ordering-site.example</b></a>"));
		t.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.actionbar_right_btn: {
				doLogout();
				break;
			}
			// By the code, addressBtnAdd leads to goToChangePassword, not to adding an address.
			case R.id.addressBtnAdd: {
				goToChangePassword();
				break;
			}
			case R.id.profileBtnEditName: {
				goToEditName();
				break;
			}
			case R.id.profileBtnChangeEmail: {
				goToChangeEmail();
				break;
			}
			case R.id.profileBtnManageAddresses: {
				goToAddresses(1);
				break;
			}
			case R.id.profileBtnManageCreditCards: {
				goToCreditCards(1);
				break;
			}
			// Any other id is passed on to BaseFragment's onClick.
			default: {
				super.onClick(v);
			}
		}
	}

	@Override
	protected String getActionBarTitle()
	{
		return "Profile";
	}
	
	@Override
	protected boolean hasActionBar()
	{
		return true;
	}

	/**
	 * Supplies the label for the right action bar button, whose id onClick maps to doLogout.
	 */
	@Override
	protected String getActionBarRightBtnText() {
		return "Logout";
	}
}
