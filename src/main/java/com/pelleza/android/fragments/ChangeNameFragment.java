/*
 * Lets the user change the first and last name on the account. Both fields are pre-filled from
 * stored preferences, and the action bar Save button validates both before sending an update built
 * with the stored access token and user id. When a Facebook or Google sign-in has a complete id,
 * token and email, those values are sent with the names, with Facebook checked first. On success
 * both names are saved locally and the screen closes through the home activity's back handling; on
 * failure the stored names stay unchanged.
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

public class ChangeNameFragment extends BaseFragment implements View.OnClickListener {
	private String tag = getClass().getSimpleName();
	
	private EditText firstNameEt;
	private EditText lastNameEt;
	
	public static ChangeNameFragment newInstance() {
	  ChangeNameFragment f = new ChangeNameFragment();
	  return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fgmt_change_name, container, false);
	    
	    firstNameEt = (EditText) view.findViewById(R.id.changeNameName);
	    lastNameEt = (EditText) view.findViewById(R.id.changeNameLastName);
	    
	    // Both fields start from the names stored locally, which doUpdateName overwrites after a
	    // successful update.
	    String firstName = SessionStore.getPreferenceValue(getActivity(), "firstName");
	    firstNameEt.setText(firstName);
	    
	    String lastname = SessionStore.getPreferenceValue(getActivity(), "lastName");
	    lastNameEt.setText(lastname);
	    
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
	  		
		    dismissKeyboard(v);
		    // Each field is validated into its own variable before the results are combined, so
		    // both are checked on every tap rather than stopping at the first failure.
		    boolean validFirstName = validateField(firstNameEt, "Please insert your first name");
		    String firstName = firstNameEt.getText().toString();
		    
		    boolean valid = validateField(lastNameEt, "Please insert your last name");
		    String lastName = lastNameEt.getText().toString();
		    
		    // The request goes out only if both fields pass.
		    if(validFirstName && valid) {
		    	doUpdateName(firstName, lastName);
		    }
		    
		    break;
	   
		  default: {
		  	super.onClick(v);
		  	break;
		  }
	  }
	}
	
	private void doUpdateName(final String name, final String lastname) {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
	  // The token and user id come from stored preferences and go to the action itself, not into
	  // the request parameters.
	  String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
	  String userId = SessionStore.getPreferenceValue(getActivity(), "userId");
	  
		ServiceTask mTask = new ServiceTask(this.getActivity(), dialog, new UpdateUserAction(getActivity(), aTkn,userId));
	
		
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				MeResult result1 = (MeResult) result;
				showToast(context, "Your name was succesufully changed");
				// Local copies change only after the server accepts, so the form shows the new
				// names next time it opens.
				SessionStore.savePreferenceValue(getActivity(), "firstName", name);
				SessionStore.savePreferenceValue(getActivity(), "lastName", lastname);
				getHomeActivity().onBackPressed();
			}
		});
			
	  // The names are always sent; social sign-in parameters may follow them.
	  ApiParam firstNameParam = ApiParam.makeParam("first_name", name);
	  ApiParam lastNameParam = ApiParam.makeParam("last_name", lastname);
	  
	  FacebookAccountSignIn fb = FacebookAccountSignIn.newInstance(getActivity());
	  GoogleAccountSignIn google = GoogleAccountSignIn.newInstance(getActivity());
	  ApiParam idParam = null;
	  ApiParam tokenParam = null;
	  ApiParam emailParam = null;
	  
	  // Facebook is tried first and needs its token, id and email all present; Google likewise
	  // needs all three. Example: a user signed in with Google only also sends google_id,
	  // google_access_token and google_email.
	  if(fb.getUserAccessToken()!=null && fb.getUserFacebookId()!=null &&  fb.retrieveData("email")!=null) {
	  	idParam = ApiParam.makeParam("facebook_id", fb.getUserFacebookId());
	  	tokenParam = ApiParam.makeParam("facebook_access_token", fb.getUserAccessToken());
	  	emailParam = ApiParam.makeParam("facebook_email", fb.retrieveData("email"));
	  
	  } else if(google.getEmailAddress()!=null && google.getUserId()!=null && google.getAccessToken()!=null) {
	  	idParam = ApiParam.makeParam("google_id", google.getUserId());
	  	tokenParam = ApiParam.makeParam("google_access_token", google.getAccessToken());
	  	emailParam =  ApiParam.makeParam("google_email", google.getEmailAddress());
	  }
	  
	  // Sends five parameters when a social set is complete, otherwise just the two names.
	  if(idParam!=null && tokenParam!=null   && emailParam!=null)
	  	mTask.execute(firstNameParam, lastNameParam, idParam, tokenParam, emailParam);
	  else 
	  	mTask.execute(firstNameParam, lastNameParam);
	}

	@Override
	protected String getActionBarTitle() {
		return "Change Name";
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
