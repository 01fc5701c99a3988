/*
 * Asks the server to start a password reset for a typed email address. Tapping the action bar's
 * Send button validates the email field, and if it passes, doRequestPass runs a reset request. On
 * success the server's message is shown as a toast and the screen goes back; failures go to the
 * shared onFail handler.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.ResetPasswordAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.widgets.WaiterProgressDialog;

public class ForgotPassFragment extends BaseFragment implements View.OnClickListener
{
	
	public static ForgotPassFragment newInstance()
	{
		ForgotPassFragment f = new ForgotPassFragment();
		
		return f;
	}
    
	private String tag = getClass().getSimpleName();
	
    public ForgotPassFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fgmt_forgot_pass, container, false);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onClick(View v) 
    {
    	
    	switch (v.getId()) {
		case R.id.actionbar_right_btn:
			// The keyboard is hidden before validation, so it closes even when the field fails.
			dismissKeyboard(v);
			EditText emailEt = (EditText)getView().findViewById(R.id.forgotPassEmail);
			boolean valid = validateField(emailEt, "Please insert a valid email address");
			String email = emailEt.getText().toString();
			
			if(valid){
				doRequestPass(email);
			}
			break;
			
		default:
			super.onClick(v);
			break;
		}
    	
    }

    
    
    
    /**
     * Sends three parameters: the client id, the client secret and the email under
     * ApiParam.Key.email. The progress dialog is given to the task together with the reset action.
     * The task is a local variable, not a field.
     */
    private void doRequestPass(String email) {
    	
    	// Showing dialog
    	final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity() , R.style.CustomDialogTheme);

   	 	ServiceTask mTask = new ServiceTask(getActivity(), dialog , new ResetPasswordAction(getActivity()));
   	 	
		mTask.setCallback(new TaskCallback<Result>() {
			
			@Override
			public void success(Context c, Result result) {
				
				ApiResponse res = (ApiResponse)result;

				Log.i(tag, "Got the register response: " + res.toString());

				// The screen goes back only when the response carries a message; a success with a
				// null message just logs a warning and leaves the user here.
				if(res.getMessage() != null){
					showToast(c, res.getMessage());
					getHomeActivity().onBackPressed();
				}else{
					Log.w(tag, "The message param was null");
				}
				
			}

			@Override
			public void fail(Context c, Throwable caught) {
				// Failures reuse the base class's onFail handling, as the other fragments do.
				onFail(c, caught);
			}
		});
				
		ApiParam clientIdParam = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
		ApiParam clientSecParam = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
		ApiParam p2 = ApiParam.makeParam(ApiParam.Key.email, email);
		mTask.execute(new ServiceParam[]{clientIdParam, clientSecParam, p2});
	
	}

	@Override
	protected String getActionBarTitle() 
	{
		return "Forgot Password";
	}
    
	@Override
	protected boolean hasActionBar() {
		
		return true;
	}
    
	@Override
    protected String getActionBarRightBtnText() {
    	return "Send";
	}

}
