/*
 * Lets the user change the account email. The field is pre-filled from the stored email, and the
 * action bar Save button validates it and sends an update built with the stored access token and
 * user id. When a Facebook or Google sign-in has a complete set of id, token and email, those
 * values are sent as well, with Facebook checked first. Only after the server accepts does the new
 * email replace the stored one, and the screen then closes through the home activity's back
 * handling.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

public class ChangeEmailFragment extends BaseFragment implements View.OnClickListener {
	private String tag = getClass().getSimpleName();
	
	private EditText emailEt;
	
	public static ChangeEmailFragment newInstance() {
	  ChangeEmailFragment f = new ChangeEmailFragment();
	  return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fgmt_change_email, container, false);
	    
	    emailEt = (EditText) view.findViewById(R.id.forgotPassEmail);
	    
	    // Shows the email last saved locally, which doUpdateEmail replaces after a successful
	    // update.
	    String email = SessionStore.getPreferenceValue(getActivity(), "email");
	    emailEt.setText(email);
	    
	    return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	
	  switch(v.getId()) {
	  
	  	
	  	case R.id.actionbar_right_btn:
		    // The keyboard is dismissed before validation so that any validation feedback is not
		    // hidden behind it.
		    dismissKeyboard(v);
		    boolean valid = validateField(emailEt, "Please insert your email address");
		    String email = emailEt.getText().toString();
		    
		    
		    // Only a field that passes validateField triggers the request.
		    if(valid) {
		    	doUpdateEmail(email);
		    }
		    
		    break;
	   
		  default: 
			  super.onClick(v);
			  break;
	  }
	}
	
	private void doUpdateEmail(final String email) {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
	  // Both the token and the user id come from stored preferences and are passed to the action,
	  // not as request parameters.
	  String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
	  String userId = SessionStore.getPreferenceValue(getActivity(), "userId");
			  
	  ServiceTask mTask = new ServiceTask(this.getActivity(), dialog, 
			  													new UpdateUserAction(getActivity(), aTkn,userId));
	
	  mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				MeResult result1 = (MeResult) result;
				showToast(context, "Your email address has been updated");

				// Stored only here, after success, so a failed request leaves the old email to be
				// shown next time.
				SessionStore.savePreferenceValue(getActivity(),  "email", email);
				getHomeActivity().onBackPressed();
			}
		});
	   
	  FacebookAccountSignIn fb = FacebookAccountSignIn.newInstance(getActivity());
	  GoogleAccountSignIn google = GoogleAccountSignIn.newInstance(getActivity());
	  
	  ApiParam idParam = null;
	  ApiParam tokenParam = null;
	  ApiParam socialEmailParam = null;
	  ApiParam emailParam = ApiParam.makeParam(ApiParam.Key.email, email);
	  
	  // Facebook wins when all three of its values exist; Google is used only otherwise and also
	  // needs all three. With neither, only the email parameter is sent.
	  if(fb.getUserAccessToken()!=null && fb.retrieveData("email")!=null && fb.getUserFacebookId()!=null) {
	  	idParam = ApiParam.makeParam("facebook_id", fb.getUserFacebookId());
	  	tokenParam = ApiParam.makeParam("facebook_access_token", fb.getUserAccessToken());
	  	socialEmailParam = ApiParam.makeParam("facebook_email", fb.retrieveData("email"));
	  
	  } else if(google.getEmailAddress()!=null && google.getAccessToken()!=null && google.getUserId()!=null) {
	  	idParam = ApiParam.makeParam("google_id", google.getUserId());
	  	tokenParam = ApiParam.makeParam("google_access_token", google.getAccessToken());
	  	socialEmailParam = ApiParam.makeParam("google_email", google.getEmailAddress());
	  }
	  
	  // Sends four parameters when a social set is complete, otherwise just the email.
	  if(idParam!=null && tokenParam!=null  && socialEmailParam!=null)
	  	mTask.execute(emailParam, idParam, tokenParam, socialEmailParam);
	  else 
	  	mTask.execute(emailParam);
	}

	@Override
	protected String getActionBarTitle() {
		return "Change Email";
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
