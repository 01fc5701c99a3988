package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.model.people.Person;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.model.GoogleAccountSignIn;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.LoginAction;
import com.pelleza.android.services.actions.MeAction;
import com.pelleza.android.services.actions.RegisterAction;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Register Fragment class showed the user fields for create an account
 * */
public class RegisterFragment extends BaseFragment implements View.OnClickListener{

	/** The tag used for logs */
	private String tag = this.getClass().getSimpleName();

	/** The instance for the facebook account */
	private static FacebookAccountSignIn mFacebook;

	/** The instance for the Google account */
	private static GoogleAccountSignIn mGoogle;

	/** A boolean for checking if this instance is removed on login success*/
	private boolean removeOnLoginSuccesfull;

	/**
	* Creates a register fragment with the local account form
	* @return The instance for this fragment
	* */
	public static RegisterFragment newInstance(){
		// By default the fragment is not popped on success; it is removed from the child stack and
		// the profile opens.
		RegisterFragment f = new RegisterFragment();
		f.setRemoveOnLoginSuccesfull(false);
		return f;
	}

	/**
	* Creates a register fragment with the local account form and indicating if this instance is removed on login success
	* @param removeOnSuccess Indicates if this instance is removed on login success
	* @return The instance for this fragment
	* */
	public static RegisterFragment newInstance(boolean removeOnSuccess){
		// Passing true makes a successful login pop this fragment with a back press instead of
		// opening the profile.
		RegisterFragment f = new RegisterFragment();
		f.setRemoveOnLoginSuccesfull(removeOnSuccess);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_register, container, false);
		view.findViewById(R.id.registerBtnRegister).setOnClickListener(this);
		//set terms of service listener
		view.findViewById(R.id.registerTermsOfService).setOnClickListener(this);
		// The same view gets the click listener above; this lookup only sets its text.
		final TextView terms = (TextView) view.findViewById(R.id.registerTermsOfService);

		//convert html to text
		terms.setText(Html.fromHtml(getString(R.string.register_terms_of_service)));

		// These fields are static, so each view creation replaces them for every instance. The
		// register and sign-in calls use whichever pair was made last.
		mFacebook = FacebookAccountSignIn.newInstance(getActivity());
		mGoogle = GoogleAccountSignIn.newInstance(getActivity());

		//if user access token is not null means that is already logged in
		if(mFacebook.getUserAccessToken() != null){
			setDataFacebook(view);
		}else{
			setGoogleData(view);
		}

		return view;
	}

	/**
	 * Sets the data from facebook
	 */
	private void setDataFacebook(View v){
		String data;

		if(mFacebook.getUserAccessToken() != null){
			EditText emailEt = (EditText) v.findViewById(R.id.registerEmail);
			data = mFacebook.retrieveData("email");
			if(data != null){
				emailEt.setText(data);
			}

			EditText firstNameEt = (EditText) v.findViewById(R.id.registerFirstName);
			data = mFacebook.retrieveData("first_name");
			if(data != null){
				firstNameEt.setText(data);
			}

			EditText lastName = (EditText) v.findViewById(R.id.registerLastName);
			data = mFacebook.retrieveData("last_name");
			if(data != null){
				lastName.setText(data);
			}
		}
	}

	/**
	 * Sets the data from google +
	 */
	private void setGoogleData(View v){
		// With no Google token the fields are left as the user typed them.
		if(mGoogle.getAccessToken() == null){
			return;
		}

		//get the user object from google sign in
		Person user = mGoogle.getUser();
		if(user != null){
			//set the email
			EditText emailEt = (EditText) v.findViewById(R.id.registerEmail);
			if(mGoogle.getEmailAddress() != null){
				emailEt.setText(mGoogle.getEmailAddress());
			}
			//first and last name
			if(user.getName() != null){
				//first name
				if(user.getName().hasGivenName())
				{
					EditText firstNameEt = (EditText) v.findViewById(R.id.registerFirstName);
					firstNameEt.setText(user.getName().getGivenName());
				}
				//last name
				if(user.getName().hasFamilyName())
				{
					EditText lastName = (EditText) v.findViewById(R.id.registerLastName);
					lastName.setText(user.getName().getFamilyName());
				}

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			// The action bar button and the form button run the same validation and register path.
			case R.id.actionbar_right_btn:
			case R.id.registerBtnRegister:
				validateFieldsAndRegister();
				break;
			case R.id.registerTermsOfService:
				AppUtils.openUrl(getActivity(), "http://www.company.example/terms");
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * Validates all the fields and performs the register action
	 */
	private void validateFieldsAndRegister(){
		EditText usernameEt = (EditText) getView().findViewById(R.id.registerUsername);
		// The results are combined with &= instead of &&, so every field is checked and can show
		// its own message even after one fails. Company and referral are never checked.
		boolean valid = validateField(usernameEt, "Please enter a valid username");
		String username = usernameEt.getText().toString();

		EditText emailEt = (EditText) getView().findViewById(R.id.registerEmail);
		valid &= validateField(emailEt, "Please enter a valid email address");
		String email = emailEt.getText().toString();

		EditText passEt = (EditText) getView().findViewById(R.id.registerPassword);
		valid &= validateField(passEt, "Your password must be at least 4 characters long");
		String pass = passEt.getText().toString();

		EditText firstNameEt = (EditText) getView().findViewById(R.id.registerFirstName);
		valid &= validateField(firstNameEt, "Please enter your first name");
		String firstName = firstNameEt.getText().toString();

		EditText lastNameEt = (EditText) getView().findViewById(R.id.registerLastName);
		valid &= validateField(lastNameEt, "Please enter your last name");
		String lastName = lastNameEt.getText().toString();

		EditText companyEt = (EditText) getView().findViewById(R.id.registerCompany);
		String company = companyEt.getText().toString();

		EditText addressEt = (EditText) getView().findViewById(R.id.registerAddress);
		valid &= validateField(addressEt, "Please enter your address");
		String address = addressEt.getText().toString();

		EditText zipEt = (EditText) getView().findViewById(R.id.registerZipCode);
		valid &= validateField(zipEt, "Please enter your postal code");
		String zipCode = zipEt.getText().toString();

		EditText phoneEt = (EditText) getView().findViewById(R.id.registerPhone);
		valid &= validateField(phoneEt, "Please enter your phone number");
		String phone = phoneEt.getText().toString();

		EditText referralEt = (EditText) getView().findViewById(R.id.registerReferral);
		String referral = referralEt.getText().toString();

		//get the selected value for the "Accept Terms of Service" checkbox
		CheckBox check = (CheckBox) getView().findViewById(R.id.checkBox1);
		
		//if fields were validated, do register
		if(valid){
			// The keyboard is hidden only once every required field has passed.
			dismissKeyboard(phoneEt);
			// The terms checkbox does not block registration; its state is sent as a flag and left
			// to the server.
			doRegister(username, email, pass, firstName, lastName, company, address, zipCode, phone, referral, check.isChecked());
		}
	}

	/**
	 * Initializes the service to do register
	 * @param username The username selected for this account
	 * @param email The email address selected for this account
	 * @param pass The password selected for this account
	 * @param firstName The first name for this account
	 * @param lastName The last name for this account
	 * @param company The company for this account
	 * @param address The street address for this account
	 * @param zipCode The zip code for this account
	 * @param phone The phone number for this account
	 * @param referralDetails The referral details
	 * @param isChecked Indicates if the terms of service were accepted
	 */
	@SuppressWarnings("rawtypes")
	private void doRegister(String username, String email, String pass,
		String firstName, String lastName, String company,
		String address, String zipCode, String phone, String referralDetails, boolean isChecked){

		//create the progress dialog for this action
		final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		//Initialize the service task
		ServiceTask mTask = new ServiceTask(getActivity(), dialog, new RegisterAction(getActivity()));
		mTask.setCallback(new TaskCallback<Result>(){
			@Override
			public void fail(Context context, Throwable caught) {
				// The dialog was shown before execute, so it must be cancelled here or it stays on
				// screen after the error.
				dialog.cancel();
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				MeResult meResult = (MeResult)result;
				// A response with no token ends the flow here: nothing is saved to the session and
				// the fragment is popped.
				if(meResult.getAccess_token() == null){
					showToast(context, "No auth token found", Toast.LENGTH_SHORT);
					getHomeActivity().onBackPressed();
					return;
				}

				//validate if the account is activated
				if(meResult.isActivated()){
					//check the response
					Log.d(tag, "Got the user response: " + meResult.toString());

					//Save the access token for authentication
					Log.d(tag, "Saving access token to preference value");
					// The token must be saved before the sign-in chain, because doGetUserInfo
					// later reads "accessToken" from the session to build its request.
					SessionStore.savePreferenceValue(getActivity(), "accessToken", meResult.getAccess_token());

                    //sign in to account social (if exist)
					doSignInSocialAccount(username,pass,dialog);
				}else{
					// An account that is not yet activated saves no token and starts no sign in.
					// The user has to confirm the email before logging in.
					showMessageDialog(context, "Excellent", "You are almost done. To complete your registration, you need to confirm your e-mail address.");
					getHomeActivity().onBackPressed();
				}
			}
		});

		/*
		 * Create the corresponding parameters to perform
		 * the service with the users input and send the request
		 * */
		ApiParam clientIdParam = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
		ApiParam cliendSecParam = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
		ApiParam usernameParam = ApiParam.makeParam(ApiParam.Key.username, username);
		ApiParam emailParam = ApiParam.makeParam(ApiParam.Key.email, email);
		ApiParam passwordParam = ApiParam.makeParam(ApiParam.Key.password, pass);
		ApiParam firstNameParam = ApiParam.makeParam("first_name", firstName);
		ApiParam lastNameParam = ApiParam.makeParam("last_name", lastName);
		ApiParam companyParam = ApiParam.makeParam("company", company);
		ApiParam addressParam = ApiParam.makeParam("address1", address);
		ApiParam postalCodeParam = ApiParam.makeParam("postal_code", zipCode);
        // The same zip code is sent twice, under "postal_code" and "zip_code".
        ApiParam zip_code = ApiParam.makeParam("zip_code", zipCode);
		ApiParam phoneParam = ApiParam.makeParam("phone", phone);
		ApiParam referral_details = ApiParam.makeParam(ApiParam.Key.referralDetails, referralDetails);

		ApiParam socialId = null;
		ApiParam socialToken= null;
		ApiParam socialEmail = null;

		// Facebook wins over Google. Each provider needs its token, id and email all present, so a
		// partial set sends no social parameters at all.
		if(mFacebook.getUserAccessToken() != null && mFacebook.getUserFacebookId() != null && mFacebook.retrieveData("email") != null){
			socialToken = ApiParam.makeParam("facebook_access_token", mFacebook.getUserAccessToken());
			socialId = ApiParam.makeParam("facebook_id", mFacebook.getUserFacebookId());
			socialEmail = ApiParam.makeParam("facebook_email", mFacebook.retrieveData("email"));
		}else if(mGoogle.getAccessToken() != null && mGoogle.getEmailAddress() != null && mGoogle.getUserId() != null){
			socialToken = ApiParam.makeParam("google_access_token", mGoogle.getAccessToken());
			socialId = ApiParam.makeParam("google_id", mGoogle.getUserId());
			socialEmail = ApiParam.makeParam("google_email", mGoogle.getEmailAddress());
		}

        // Terms acceptance goes to the API as the integer 1 or 0, not as a boolean.
        int isCheckedInt = (isChecked) ? 1 : 0;
        ApiParam acceptedTerms = ApiParam.makeParam(ApiParam.Key.acceptTermsOfService, Integer.valueOf(isCheckedInt));

		//show progress
		dialog.show();
		// The social parameters are set together in the branch above, so they are either all null
		// or all set. Without them the request carries fourteen parameters, with them seventeen.
		if(socialId == null || socialToken == null || socialEmail == null)
			mTask.execute(clientIdParam,cliendSecParam,usernameParam,emailParam,passwordParam,firstNameParam,lastNameParam,companyParam,addressParam,postalCodeParam,phoneParam, acceptedTerms, zip_code, referral_details);
		else
			mTask.execute(clientIdParam, cliendSecParam, usernameParam, emailParam, passwordParam, firstNameParam, lastNameParam, companyParam, addressParam, postalCodeParam, phoneParam, acceptedTerms, zip_code, referral_details, socialId, socialToken, socialEmail);
	}

	/**
	 * Creates the service to do the social network
	 * sign in
	 * @param user The username
	 * @param pass The password for the new created user
	 * @param dialog The waiter progress dialog to dismiss on error
	 * */
	@SuppressWarnings("rawtypes")
	private void doSignInSocialAccount(String user, String pass, final WaiterProgressDialog dialog){

		// No dialog is passed here; the register dialog is reused through login, instances and
		// user info. It is cancelled only on a failure or once the user info has arrived.
		ServiceTask mTask = new ServiceTask(getActivity(), null, new LoginAction(getActivity(), user, pass));
		mTask.setCallback(new TaskCallback<Result>(){
			@Override
			public void fail(Context context, Throwable caught) {
				dialog.cancel();
				showToast(context, "Error: "+caught.getMessage(), Toast.LENGTH_SHORT);
			}
			@Override
			public void success(Context context, Result result) {
				//this should do auto login
				doAutoLogin(dialog);
			}
		});

		ApiParam[] params = getFacebookParams();
		// Google is tried only when Facebook produced nothing. A partial Facebook list, such as a
		// token with no email, is not null, so Google is skipped and the check below falls back to
		// a plain sign in.
		if(params == null || params.length <= 0){
			params = getGoogleParams();
		}

		//show progress
		dialog.show();

		// The Facebook list holds 0 to 3 entries because each value is added on its own, while the
		// Google list holds 0 or 3. Anything under 3 signs in with no social parameters.
		if(params == null || params.length < 3){
			//not enough social account params, sign in without them
			mTask.execute();	
		}else{
			mTask.execute(params);
		}
	}

	/**
	 * Creates the Facebook params for the social sign in
	 * @return The array with the corresponding social parameters, or null if there are none
	 * */
	private ApiParam[] getFacebookParams(){
		ArrayList<ApiParam> params = new ArrayList<>();

		if(mFacebook != null){
			if(mFacebook.getUserAccessToken() != null){
				params.add(ApiParam.makeParam("facebook_access_token", mFacebook.getUserAccessToken()));
			}

			if(mFacebook.getUserFacebookId() != null){
				params.add(ApiParam.makeParam("facebook_id", mFacebook.getUserFacebookId()));
			}

			if(mFacebook.retrieveData("email") != null){
				params.add(ApiParam.makeParam("facebook_email", mFacebook.retrieveData("email")));
			}
		}

		// An empty list becomes null, and callers test for null rather than for length.
		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		if(paramsArray.length < 1)
			paramsArray = null;

		return paramsArray;
	}

	/**
	 * Creates the Google params for the social sign in
	 * @return The array with the corresponding social parameters, or null if there are none
	 * */
	private ApiParam[] getGoogleParams(){
		ArrayList<ApiParam> params = new ArrayList<>();

		if(mGoogle != null){
			if( mGoogle.getAccessToken() != null && mGoogle.getEmailAddress() != null && mGoogle.getUserId() != null){
				params.add(ApiParam.makeParam("google_access_token", mGoogle.getAccessToken()));
				params.add(ApiParam.makeParam("google_email", mGoogle.getEmailAddress()));
				params.add(ApiParam.makeParam("google_id", mGoogle.getUserId()));
			}
		}

		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		if(paramsArray.length < 1)
			paramsArray = null;

		return paramsArray;
	}

	/**
	 * Initializes the service to do auto login from register
	 * */
	@SuppressWarnings("rawtypes")
	public void doAutoLogin(final WaiterProgressDialog dialog){

		// Auto login runs in order: instances first, then the user info, which stores the session
		// and closes this fragment.
		TaskCallback<Result> cback = new TaskCallback<Result>(){
			@Override
			public void fail(Context context, Throwable caught) {
				//dismiss progress dialog
				try{
					// A failure to cancel the dialog is only logged, so onFail still reports the
					// error.
					dialog.cancel();
				}catch(Exception e){
					Log.w(tag, e.getMessage());
				}

				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				VcsInstanceResponse res = (VcsInstanceResponse)result;
				Log.i(tag, "Got the user response: " + res.toString());

				//check if the user has vcs instances
				if((res.results != null) && (res.results.size() > 0)){
					// The flag is true only for a non-null, non-empty result list. A null or empty
					// list stores false, and the instances are not handed to the activity.
					SessionStore.setBoolPreferenceValue(getActivity(), "vcs_enabled", true);
					//set this response as vcs instances
					getHomeActivity().setVcsInstances(res);
				}else{
					//set this user as vcs disabled
					SessionStore.setBoolPreferenceValue(getActivity(), "vcs_enabled", false);
				}

				//do get user info
				doGetUserInfo(dialog);
			}
		};

		//get the vcs instances for this user
		doGetVcs(cback, true, true);
	}

	/**
	 * Initializes the service to do get me
	 * */
	private void doGetUserInfo(final WaiterProgressDialog dialog){
		String access_token = SessionStore.getPreferenceValue(getActivity(), "accessToken");

		ServiceTask mTask = new ServiceTask(getActivity(), null, new MeAction(getActivity(), access_token));
		mTask.setCallback(new TaskCallback<Result>(){
			@Override
			public void fail(Context context, Throwable caught) {
				//dismiss progress dialog
				try{
					dialog.cancel();
				}catch(Exception e){
					Log.w(tag, e.getMessage());
				}

				// The activity is passed instead of the callback's context.
				onFail(getActivity(), caught);
			}

			@Override
			public void success(Context context, Result result) {
				MeResult res = (MeResult) result;
				Log.i(tag, "Got the user response: " + res.toString());

				//dismiss progress dialog
				try{
					// The dialog is cancelled before the session is written, so a later exception
					// in this method cannot leave it showing.
					dialog.cancel();
				}catch(Exception e){
					Log.w(tag, e.getMessage());
				}

				//setup session for user
				SessionStore.savePreferenceValue(getActivity(), "userId", String.valueOf(res.getUserId()));
				SessionStore.savePreferenceValue(getActivity(), "id", String.valueOf(res.getId()));
				SessionStore.savePreferenceValue(getActivity(), "firstName", res.getFirstName());
				SessionStore.savePreferenceValue(getActivity(), "lastName", res.getLastName());
				SessionStore.savePreferenceValue(getActivity(), "username", res.getUsername());
				SessionStore.savePreferenceValue(getActivity(), "email", res.getEmail());
				SessionStore.savePreferenceValue(getActivity(), "userPhone", res.getPhone());
				//set the order count for this user
				SessionStore.setIntPreferenceValue(getActivity(), "order_count_api", res.getOrder_count());

				
				Log.i(tag, "The waiterbucks balance is "+res.getWaiterbucks_balance());
				// Both balances are stored as floats, so the value is narrowed by this cast.
				SessionStore.setFloatPreferenceValue(getActivity(), "waiterbucksBalance", (float) res.getWaiterbucks_balance());
                SessionStore.setFloatPreferenceValue(getActivity(), "waiterpoints", (float) res.getWaiterpoints_balance());
				
				//check if there are saved carts and make them belong to this user
				try{

					//get the saved cart list
					List<Long> guestCartIds = SessionStore.readList(context, "savedCarts", "guest");
					List<Long> guestRestoIds = SessionStore.readList(context, "savedCartsRestoIds", "guest");
					
					//we know they must be in the same positions
					for(int i=0; i<guestCartIds.size(); i++){
						Long cId = guestCartIds.get(i);
						Long restId = guestRestoIds.get(i);
						
						//add this saved cart to the session
						SessionStore.removeSavedCart(getActivity(), cId, "guest");
						// This runs after the session values above are stored, so the user id read
						// here comes after the "userId" write.
						SessionStore.addSavedCart(getActivity(), cId, restId, AppUtils.getUserId(getActivity()));
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
				}

				//validate if this instance needs to be removed
				if(isRemoveOnLoginSuccesfull()){
					//remove this instance from stack
					getHomeActivity().onBackPressed();
				}else{
					//remove this instance
					getHomeActivity().deleteChildFragment(tag, 1);
					//go to profile
					goToProfile();
				}
			}
		});

		// The same dialog is shown again, so it stays up for the last request of the chain.
		dialog.show();
		mTask.execute();
	}

	/**
	 * Sets whether this instance is removed when the user is logged in
	 * @param set Indicates if this instance is removed on login success
	 * */
	public void setRemoveOnLoginSuccesfull(boolean set){
		this.removeOnLoginSuccesfull = set;
	}

	/**
	 * Get the flag to remove this instance when user is logged in
	 * @return true if this instance is removed on login success
	 */
	public boolean isRemoveOnLoginSuccesfull(){
		return removeOnLoginSuccesfull;
	}

	@Override
	protected String getActionBarTitle() {
		return "Register";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}
	
	@Override
	protected String getActionBarRightBtnText() {
		return "Register";
	}
}
