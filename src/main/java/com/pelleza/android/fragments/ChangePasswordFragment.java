/*
 * Lets a signed-in user change their password. onCreateView keeps the three password fields, and
 * onClick checks them when the action-bar right button is tapped. If every check passes,
 * doUpdatePassword sends an update-user request using the access token and user id from
 * SessionStore, behind a progress dialog. When a Facebook or Google account is linked, its id,
 * token and email go along with the request. On success a toast is shown and the screen goes back.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.model.GoogleAccountSignIn;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.UpdateUserAction;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

public class ChangePasswordFragment extends BaseFragment implements OnClickListener{
	
	private EditText oldPassEt;
	private EditText passwordEt;
	private EditText passwordConfEt;
	@SuppressWarnings("unused")
	private String tag;
	
	public ChangePasswordFragment(){
		tag = getClass().getSimpleName();
	}
	
	/**
	 * The fragment factory
	 */
	public static ChangePasswordFragment newInstance() {
		ChangePasswordFragment f = new ChangePasswordFragment();
		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_change_pass,
				container, false);
		
		// These fields are read only in onClick, so a click relies on onCreateView having run for
		// this view.
		oldPassEt = (EditText)view.findViewById(R.id.forgotPassOldPassword);
		passwordEt = (EditText)view.findViewById(R.id.registerPassword);
		passwordConfEt = (EditText)view.findViewById(R.id.registerPasswordConfirm);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_right_btn:{
			dismissKeyboard(v);
			// validateField comes before `&& valid` so it runs even when an earlier check failed;
			// written as `valid && validateField(...)`, a failed first check would skip validating
			// the new password.
			boolean valid = validateField(oldPassEt, "Please insert your current password");
			String oldPass = oldPassEt.getText().toString();
	    	valid = validateField(passwordEt, "Please insert your new password") && valid;
	    	String newPass = passwordEt.getText().toString();
	    	// This exact, case-sensitive comparison flags only the confirmation field, and it runs
	    	// whatever the earlier results were.
	    	if (!newPass.equals(passwordConfEt.getText().toString())) {
	    		passwordConfEt.setError("The new passwords do not match");
	    		valid = false;
	    	}
	    	// The request goes out only when all three checks passed.
	    	if (valid){
	    		doUpdatePassword(oldPass, newPass);
	    	}
			break;}
		default:{
			super.onClick(v);
			break;}
		}
		
	}
	

	private void doUpdatePassword(String oldPass, String newPass){
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		// The stored access token and user id identify the account that UpdateUserAction changes.
		String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		String userId = SessionStore.getPreferenceValue(getActivity(), "userId");
		ServiceTask mTask = new ServiceTask(getActivity(), dialog, new UpdateUserAction(getActivity(), aTkn, userId));
		// The callback is attached before execute, so the result of the run is delivered to it.
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context context, Throwable caught) {
				showToast(context, "Error: " + caught.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void success(Context context, Result result) {
				MeResult result1 = (MeResult) result;
				 showToast(context, "Your password was succesfully changed");
				 // After a successful change the screen is left by simulating a back press.
				 getHomeActivity().onBackPressed();
			}
		});

		ApiParam oldPassParam = ApiParam.makeParam(ApiParam.Key.currentPassword, oldPass);
		ApiParam newPassParam = ApiParam.makeParam(ApiParam.Key.password, newPass);
		
		FacebookAccountSignIn fb = FacebookAccountSignIn.newInstance(getActivity());
		GoogleAccountSignIn google = GoogleAccountSignIn.newInstance(getActivity());
		
		// Linked social account credentials (Facebook first, then Google)
		ApiParam socialId=null, socialTkn=null, socialEml=null;
		// Facebook is used only when its token, id and stored email are all non-null; otherwise
		// Google is tried under the same rule, so a user linked to both sends only Facebook data.
		if(fb.getUserAccessToken()!=null && fb.getUserFacebookId()!=null && fb.retrieveData("email") != null){
			socialId = ApiParam.makeParam("facebook_id", fb.getUserFacebookId());
			socialTkn = ApiParam.makeParam("facebook_access_token", fb.getUserAccessToken());
			socialEml = ApiParam.makeParam("facebook_email", fb.retrieveData("email"));
		}
		else if (google.getAccessToken()!=null && google.getEmailAddress()!=null && google.getUserId()!=null){
			socialId = ApiParam.makeParam("google_id", google.getUserId());
			socialTkn = ApiParam.makeParam("google_access_token", google.getAccessToken());
			socialEml = ApiParam.makeParam("google_email", google.getEmailAddress());
		}
		
		// Each branch sets all three social params together, so either five params go or two; with
		// no Facebook or Google token, execute gets only oldPassParam and newPassParam.
		if (socialId == null || socialTkn == null || socialEml==null){
			mTask.execute(oldPassParam, newPassParam);
		}else{
			mTask.execute(oldPassParam, newPassParam, socialId, socialTkn, socialEml);
		}
	}
	
	@Override
	protected String getActionBarTitle() {
		return "Change Password";
	}
	
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	@Override
	protected String getActionBarRightBtnText() {
		return "Save";
	}
	
}
