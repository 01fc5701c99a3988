/*
 * Shows the current server domain and the app's version name and code, and when the action bar's
 * Save button is tapped it stores the edited server URL under the "waiterApiUrl" preference and
 * goes back. The fields are filled in onActivityCreated, once the view exists, and the URL is read
 * back from the same view on click. The title, action bar flag and button text come from the small
 * overrides at the end.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	private String tag = getClass().getSimpleName();

	public static SettingsFragment newInstance() {
		SettingsFragment f = new SettingsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to container here because the fragment machinery adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.fgmt_settings, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set the server we are in right now
		final EditText serverView = (EditText) getView().findViewById(R.id.settingsServerUrl);
		serverView.setText(AppUtils.getServerDomain(getActivity()));
		
		// set the version
		final TextView versionView = (TextView) getView().findViewById(R.id.settingsVersionName);
		versionView.setText(AppUtils.getAppVersionName(getActivity()));
		final TextView versionCodeView = (TextView) getView().findViewById(R.id.settingsVersionNumber);
		versionCodeView.setText(String.valueOf(AppUtils.getAppVersionCode(getActivity())));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.actionbar_right_btn:
			dismissKeyboard(v);
			final EditText serverEt  = (EditText) getView().findViewById(R.id.settingsServerUrl);
			// The boolean from validateField decides whether anything is saved, and the message is
			// passed along for a failed check.
			boolean valid = validateField(serverEt, "Please insert a valid server url");
			final String serverUrl = serverEt.getText().toString();
			
			if (valid) {
				SessionStore.savePreferenceValue(getActivity(), "waiterApiUrl", serverUrl);
				// Runs only after the value has been stored, so an invalid URL keeps the user on
				// this screen.
				getHomeActivity().onBackPressed();
			}
			break;
		 // Any other click goes to BaseFragment's handler.
		 default:
			 super.onClick(v);
			 break;
		}
	}
	
	protected String getActionBarTitle() {
		return "Settings";
	}

	protected boolean hasActionBar() {
		return true;
	}
	
	protected String getActionBarRightBtnText() {
		return "Save";
	}
}
