/*
 * Runs the login screen, which signs a user in to the backend with a username and password, a
 * Facebook account or a Google account. Every path ends in a LoginAction run through a
 * ServiceTask. On success, afterLogin saves the auth token, fetches VCS instances, then calls
 * doGetUserInfo, which stores the profile in SessionStore and moves guest carts to the user. The
 * flags isFacebookLogin, isNormalLogin and bindAccount decide which provider's tokens are sent and
 * whether a social account gets linked. When a social login reports no matching user or several,
 * chooseLoginDialog lets the user pick an existing account; the next password login then links
 * that social account.
 */
package com.pelleza.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SupportErrorDialogFragment;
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
import com.pelleza.android.services.actions.UpdateUserAction;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.utils.ToastUtils;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the sign-in, register, forgot-password and Google buttons itself; the
 * Facebook button gets its own callback in facebookSignInSettings.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Log tag; it takes the runtime class's simple name, so a subclass logs under its own name.
	 */
	protected String tag = getClass().getSimpleName();

	/**
	 * Arguments-bundle key for the flag that makes the screen close itself after a successful
	 * login instead of opening the profile.
	 */
	private static final String REMOVE_ON_LOGIN = "removeOnLogin";
	private FacebookAccountSignIn mFacebook;
	private ImageButton google_button;
	/**
	 * Static, so it is shared by every instance of this fragment; each onCreateView replaces it
	 * with a helper bound to the current activity.
	 */
	private static GoogleAccountSignIn mGoogle;
	/**
	 * Set true by a Facebook success and false when Google sign-in starts; it picks which
	 * provider's tokens doSignInSocialAccount and bindUserWithSocialAccount send.
	 */
	private boolean isFacebookLogin = false;
	/**
	 * True for username/password sign-in and false for social sign-in; together with bindAccount
	 * it decides whether doGetUserInfo links a social account.
	 */
	private boolean isNormalLogin = true;
	/**
	 * Set only by the existing-account button in chooseLoginDialog and cleared on every onResume.
	 */
	private boolean bindAccount = false;

	/**
	 * Both values go in the arguments bundle, so they survive when the fragment is recreated; the
	 * tab is stored under the "tab" key.
	 */
	public static LoginFragment newInstance(final int tab, final boolean removeOnLoginSuccesfull) {
		final Bundle args = new Bundle();
		args.putBoolean(REMOVE_ON_LOGIN, removeOnLoginSuccesfull);
		args.putInt("tab", tab);
		final LoginFragment f = new LoginFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Relies on arguments set by newInstance; getArguments() returns null for an instance built
	 * any other way.
	 */
	public boolean isRemoveOnLoginSuccesfull() {
		return getArguments().getBoolean(REMOVE_ON_LOGIN);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// create view
		final View view = inflater.inflate(R.layout.fgmt_login, container, false);

		// hookup listener
		view.findViewById(R.id.loginSingInBtn).setOnClickListener(this);
		view.findViewById(R.id.loginBtnRegister).setOnClickListener(this);
		view.findViewById(R.id.loginBtnForgotPassword).setOnClickListener(this);
		// Kept as a field so its background can switch between the Google login and logout images.
		google_button = (ImageButton) view.findViewById(R.id.sign_in_button);

		// The "must log in" message appears only when the screen is meant to close after login,
		// that is, when another screen sent the user here.
		if (isRemoveOnLoginSuccesfull())
			view.findViewById(R.id.loginMustLoginMsg).setVisibility(View.VISIBLE);
		else
			view.findViewById(R.id.loginMustLoginMsg).setVisibility(View.GONE);

		// Built before the click listener below, so the Google branch of onClick finds a helper
		// that belongs to this activity.
		mGoogle = GoogleAccountSignIn.newInstance(getActivity());
		view.findViewById(R.id.sign_in_button).setOnClickListener(this);
		facebookSignInSettings(view);

		Log.d(tag, "ON CREATE VIEW");

		return view;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Passes every activity result to the Facebook helper so its login button can finish and
		// fire the callback set in facebookSignInSettings.
		mFacebook.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(tag, "ON ACTIVITY CREATED");
	}

	@Override
	public void show() {
		super.show();
		// onCreate here only calls super, so no arguments or views are rebuilt.
		onCreate(null);
		Log.d(tag, "ON SHOW\t");

		// An already logged-in user leaves at once: back out when the screen should close after
		// login, otherwise go to the profile. onResume does the same check.
		if (getActivity() != null && AppUtils.isLoggedIn(getActivity()) && isRemoveOnLoginSuccesfull())
			getActivity().onBackPressed();
		else if (getActivity() != null && AppUtils.isLoggedIn(getActivity()))
			goToProfile();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "ON RESUME");
		// Cleared on each resume, so a link choice from chooseLoginDialog applies only to a
		// password login made before the screen is left.
		bindAccount = false;

		if (getActivity() != null && AppUtils.isLoggedIn(getActivity()) && isRemoveOnLoginSuccesfull())
			getActivity().onBackPressed();
		else if (getActivity() != null && AppUtils.isLoggedIn(getActivity()))
			goToProfile();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.loginSingInBtn: {
				isNormalLogin = true;
				final EditText userEt = (EditText) getView().findViewById(R.id.editText1);
				final EditText passEt = (EditText) getView().findViewById(R.id.editText2);
				// Both fields must be non-empty before a request is sent. Example: username empty
				// and password "abc" takes the else branch, shows "Please enter your username" and
				// focuses the username field.
				if (userEt.getText() != null && userEt.getText().toString() != null && userEt.getText().toString().length() != 0) {
					if (passEt.getText() != null && passEt.getText().toString() != null
							&& passEt.getText().toString().length() != 0) {
						// The keyboard is hidden before the network call so the progress dialog is
						// not covered.
						dismissKeyboard(passEt);
						doSignIn(userEt.getText().toString(), passEt.getText().toString());
					} else {
						showToast(getActivity(), "Please enter your password", Toast.LENGTH_SHORT);
						passEt.requestFocus();
					}
				} else {
					if (passEt.getText() != null && passEt.getText().toString() != null
							&& passEt.getText().toString().length() != 0) {
						showToast(getActivity(), "Please enter your username", Toast.LENGTH_SHORT);
						userEt.requestFocus();
					} else {
						showToast(getActivity(), "Please enter both username and password");
						userEt.requestFocus();
					}
				}
				break;
			}
			case R.id.loginBtnRegister: {
				goToRegistry(getTab(), isRemoveOnLoginSuccesfull());
				break;
			}
			case R.id.loginBtnForgotPassword: {
				goToForgotPassword(getTab());
				break;
			}
			// Toggles the button: if Google is connected it signs out and restores the login
			// image; if not, it starts sign-in. This case then falls into default, which only
			// breaks.
			case R.id.sign_in_button:
				if (mGoogle != null && mGoogle.isConnected()) {
					mGoogle.signOut();
					google_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_google_login));
				} else {
					isNormalLogin = false;
					onSignInClicked();
				}
			default:
				break;
		}
	}

	/**
	 * Ties the Facebook LoginButton to the helper. On success it marks a social Facebook login and
	 * asks for the profile data; cancel does nothing and errors are only logged.
	 */
	private void facebookSignInSettings(final View view) {
		// Create a FacebookAccountSignIn object and pass to it the button that
		// will show the signIn window
		mFacebook = FacebookAccountSignIn.newInstance(getActivity());

		final LoginButton btn = (LoginButton) view.findViewById(R.id.login_button);

		mFacebook.setFacebookButton(btn, this, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(final LoginResult loginResult) {
				isFacebookLogin = true;
				isNormalLogin = false;
				retrieveInfoAndLogin();
				// The return value is not used.
				mFacebook.getRawResponse();
			}

			@Override
			public void onCancel() { // do nothing
			}

			@Override
			public void onError(final FacebookException e) {
				Log.w(tag, e.toString());
			}
		});
	}

	/**
	 * Registers the info callback, so doSignInSocialAccount runs only after the Facebook profile
	 * data arrives; a failed fetch ends the flow with no message.
	 */
	public void retrieveInfoAndLogin() {
		mFacebook.setCallbackFacebookInfo(new FacebookAccountSignIn.facebookInfo() {

			@Override
			public void success() {
				doSignInSocialAccount();
			}

			@Override
			public void fail(final String error) {
			}
		});
	}

	/**
	 * Adds each of token, id and email only when it is non-null, so the array holds one to three
	 * entries, or is null when all three are missing. Example: token and id set but email null
	 * gives two entries, which doSignInSocialAccount rejects.
	 */
	private ApiParam[] getFacebookParams() {
		final ArrayList<ApiParam> params = new ArrayList<ApiParam>();

		if (mFacebook != null) {
			if (mFacebook.getUserAccessToken() != null)
				params.add(ApiParam.makeParam("facebook_access_token", mFacebook.getUserAccessToken()));
			if (mFacebook.getUserFacebookId() != null)
				params.add(ApiParam.makeParam("facebook_id", mFacebook.getUserFacebookId()));
			if (mFacebook.retrieveData("email") != null)
				params.add(ApiParam.makeParam("facebook_email", mFacebook
						.retrieveData("email")));
		}

		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);

		if (paramsArray.length < 1)
			paramsArray = null;

		return paramsArray;
	}

	/**
	 * All or nothing: the three Google values are added only when all are non-null, so the result
	 * has exactly three entries or is null.
	 */
	private ApiParam[] getGoogleParams() {
		final ArrayList<ApiParam> params = new ArrayList<ApiParam>();

		if (mGoogle != null) {
			if (mGoogle.getAccessToken() != null && mGoogle.getEmailAddress() != null && mGoogle.getUserId() != null) {
				params.add(ApiParam.makeParam("google_access_token", mGoogle.getAccessToken()));
				params.add(ApiParam.makeParam("google_email", mGoogle.getEmailAddress()));
				params.add(ApiParam.makeParam("google_id", mGoogle.getUserId()));
			}
		}

		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);

		if (paramsArray.length < 1)
			paramsArray = null;

		return paramsArray;
	}

	private void doSignInSocialAccount() {
		final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		// LoginAction is built without credentials here; the provider's tokens reach it as execute
		// parameters below.
		final ServiceTask mTask = new ServiceTask(getActivity(), null, new LoginAction(getActivity()));

		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(final Context context, final Throwable caught) {
				dialog.cancel();
				String message_multiple = null;
				String message_no_user = null;

				// The messages come from the Facebook strings if a Facebook token exists, else
				// from the Google ones; if neither provider has a token, both stay null and the
				// dialog shows no text.
				if (mFacebook.getUserAccessToken() != null) {
					message_multiple = getString(R.string.choose_login_multiple_facebook);
					message_no_user = getString(R.string.choose_login_no_account_facebook);
				} else if (mGoogle.getAccessToken() != null) {
					message_multiple = getString(R.string.choose_login_multiple_google);
					message_no_user = getString(R.string.choose_login_no_account_google);
				}

				final String message = caught.getMessage();
				// Two known server messages open the account-choice dialog; any other failure,
				// including a null message, shows as a raw error toast.
				if (message != null && message.contains("multiple Waiter.com users with that email")) {
					chooseLoginDialog(message_multiple);
				} else if (message != null && message.contains("no Waiter.com user with that email")) {
					chooseLoginDialog(message_no_user);
				} else {
					showToast(context, "Error: " + message, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void success(final Context context, final Result result) {
				afterLogin(context, result, dialog);
			}
		});

		ApiParam[] params = null;

		// isFacebookLogin alone picks the provider, so a Google login must clear it before this
		// runs.
		if (isFacebookLogin)
			params = getFacebookParams();
		else
			params = getGoogleParams();

		dialog.show();
		
		// The request runs only with all three provider values. Otherwise the dialog just shown is
		// cancelled at once and a generic error toast appears.
		if (params != null && params.length >= 3)
			mTask.execute(params);
		else {
			dialog.cancel();
			ToastUtils.showToastLong(getActivity(), "Login error");
		}
	}

	private void doSignIn(final String username, final String pass) {
		final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		// Credentials go into the action itself, so execute below takes no parameters.
		final ServiceTask mTask = new ServiceTask(getActivity(), null, new LoginAction(getActivity(), username, pass));
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(final Context context, final Throwable caught) {
				// Cancelling is guarded so that an exception while closing the dialog is logged
				// and does not stop the error handling below.
				try {
					dialog.cancel();
				} catch (Exception e) {
					Log.i(tag, e.getMessage());
				}
				
				// Sorts failures by message text: unresolved host or connection refused opens the
				// no-internet screen, "bad client credentials" logs out, "Forbidden" means wrong
				// credentials, and anything else is shown raw. Example: "Connection refused"
				// lowercases to contain "connection" and also contains "refused", so it goes to
				// no-internet.
				final String message = caught.getMessage();
				if ("Unable to resolve host \"api.pelleza.com\": No address associated with hostname".equals(message)
						|| (message != null && message.contains("Unable to resolve host"))) {
					Log.w(tag, "no internet");
					goToNoInternet(getTab());
				} else if (message != null && message.toLowerCase().contains("connection") && message.contains("refused")) {
					Log.w(tag, "no internet");
					goToNoInternet(getTab());
				} else {
					if (message != null && message.contains("bad client credentials")) {
						showToast(context, "Your session has expired.  Please log in again.", Toast.LENGTH_SHORT);
						doLogout();
					} else if (message != null && message.contains("Forbidden")) {
						showToast(context,
								"You have entered incorrect login credentials. Please check your entries and try again.",
								Toast.LENGTH_SHORT);
					} else {
						showToast(context, "Error: " + message, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void success(final Context context, final Result result) {
				afterLogin(context, result, dialog);
			}
		});
		dialog.show();
		mTask.execute();
	}

	/**
	 * Shared by password and social sign-in. The cast assumes LoginAction produces the service
	 * LoginResult type.
	 */
	private void afterLogin(final Context context, final Result result, final WaiterProgressDialog dialog) {

		final com.pelleza.android.services.responses.LoginResult res = (com.pelleza.android.services.responses.LoginResult) result;
		Log.i(tag, "Got the login response: " + res.toString());

		// A screen rotated away since the request has no view any more; its login is dropped.
		if (getView() == null)
			return;

		if (res.getAuthToken() == null) {
			showToast(context, "No auth token found", Toast.LENGTH_SHORT);
		} else {

			// Save auth token to the shared prefs
			final String aToken = res.getAuthToken();
			Log.i(tag, "Saving access token to pref");
			// The token must be saved before doGetUserInfo, which reads it back from preferences
			// and not from this result.
			SessionStore.savePreferenceValue(getActivity(), "accessToken", aToken);

			// Clear the credential fields
			final EditText userEt = (EditText) getView().findViewById(R.id.editText1);
			final EditText passEt = (EditText) getView().findViewById(R.id.editText2);
			userEt.setText("");
			passEt.setText("");

			// Handles the VCS fetch. A non-empty result list turns on vcs_enabled and hands the
			// instances to the home activity, an empty or null one turns it off, and either way
			// the profile fetch follows.
			final TaskCallback<Result> cback = new TaskCallback<Result>() {

				@Override
				public void fail(final Context context, final Throwable caught) {
					try {
						dialog.cancel();
					} catch (Exception e) {
						Log.i(tag, e.getMessage());
					}
					onFail(context, caught);
				}

				@Override
				public void success(final Context context, final Result result) {
					final VcsInstanceResponse res = (VcsInstanceResponse) result;
					Log.i(tag, "Got the user response: " + res.toString());
					if (res.results != null && res.results.size() > 0) {
						SessionStore.setBoolPreferenceValue(getActivity(), "vcs_enabled", true);
						getHomeActivity().setVcsInstances(res);
					} else {
						SessionStore.setBoolPreferenceValue(getActivity(), "vcs_enabled", false);
					}
					doGetUserInfo(dialog);
				}
			};

			// The profile fetch is started only from this callback's success, so the VCS state is
			// stored before the user info.
			doGetVcs(cback, true, false);

		}
	}

	/**
	 * Last step of every successful login. It reads the saved token, fetches the user record,
	 * stores its fields, moves guest carts and then links or navigates; the progress dialog from
	 * the sign-in call is closed here.
	 */
	private void doGetUserInfo(final WaiterProgressDialog dialog) {
		final String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		final ServiceTask mTask = new ServiceTask(getActivity(), null, new MeAction(getActivity(), aTkn));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(final Context context, final Throwable caught) {
				try {
					dialog.cancel();
				} catch (Exception e) {
					Log.i(tag, e.getMessage());
				}
				onFail(context, caught);

			}

			@Override
			public void success(final Context context, final Result result) {

				final MeResult res = (MeResult) result;
				Log.i(tag, "Got the user response: " + res.toString());

				try {
					dialog.cancel();
				} catch (Exception e) {
					Log.i(tag, e.getMessage());
				}

				// Numeric ids are stored as strings, order count as an int and both balances
				// narrowed to float, matching the typed SessionStore setters.
				SessionStore.savePreferenceValue(getActivity(), "userId", String.valueOf(res.getUserId()));
				SessionStore.savePreferenceValue(getActivity(), "id", String.valueOf(res.getId()));
				SessionStore.savePreferenceValue(getActivity(), "firstName", res.getFirstName());
				SessionStore.savePreferenceValue(getActivity(), "lastName", res.getLastName());
				SessionStore.savePreferenceValue(getActivity(), "username", res.getUsername());
				SessionStore.savePreferenceValue(getActivity(), "email", res.getEmail());
				SessionStore.savePreferenceValue(getActivity(), "userPhone", res.getPhone());
				SessionStore.setIntPreferenceValue(getActivity(), "order_count_api", res.getOrder_count());

				Log.i(tag, "The waiterbucks balance is " + res.getWaiterbucks_balance());
				SessionStore.setFloatPreferenceValue(getActivity(), "waiterbucksBalance", (float) res.getWaiterbucks_balance());
				SessionStore.setFloatPreferenceValue(getActivity(), "waiterpoints",	(float) res.getWaiterpoints_balance());
				
				// migrate saved carts from guest user id to real user id
				try {
					// The two lists are parallel by index: cart id and restaurant id. Example:
					// carts [5, 9] with restaurants [2, 7] moves cart 5 with restaurant 2, then
					// cart 9 with 7. If the second list is shorter, the exception is printed after
					// the earlier pairs have moved and login goes on.
					final List<Long> guestl1 = SessionStore.readList(context, "savedCarts", "guest");
					final List<Long> guestl2 = SessionStore.readList(context, "savedCartsRestoIds", "guest");
					for (int i = 0; i < guestl1.size(); i++) {
						final Long cId = guestl1.get(i);
						final Long restId = guestl2.get(i);
						SessionStore.removeSavedCart(getActivity(), cId, "guest");
						SessionStore.addSavedCart(getActivity(), cId, restId, AppUtils.getUserId(getActivity()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.d(tag, "the normal login is: " + isNormalLogin + " and will the social account bind with waiter.com account?: " + bindAccount);
				// Linking happens only for a password login made after the user chose "existing
				// account"; every other case goes straight on to navigation.
				if (isNormalLogin && bindAccount) {
					bindUserWithSocialAccount(dialog);
				} else {
					if (isRemoveOnLoginSuccesfull())
						getHomeActivity().onBackPressed();
					else
						goToProfile();
				}
			}
		});
		
		mTask.execute();
	}
	
	/**
	 * Links the social tokens from the earlier failed social login to the account that just signed
	 * in, using the token and user id saved to preferences. Any outcome, including skipping the
	 * request, ends in the same back-or-profile navigation.
	 */
	private void bindUserWithSocialAccount(final WaiterProgressDialog dialog) {
		String token = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		String userId = SessionStore.getPreferenceValue(getActivity(), "userId");
		
		// Unlike the other tasks, this one also gets the progress dialog.
		final ServiceTask mTask = new ServiceTask(getActivity(), dialog, new UpdateUserAction(getActivity(), token, userId));
		
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				dialog.cancel();
				Log.w(tag, caught.getMessage());
				ToastUtils.showToastLong(context, caught.getLocalizedMessage());
				if (isRemoveOnLoginSuccesfull())
					getHomeActivity().onBackPressed();
				else
					goToProfile();
			}

			@Override
			public void success(Context context, Result result) {
				dialog.dismiss();
				
				// The confirmation appears only while the provider still holds its id and token.
				if (isFacebookLogin) {
					if (mFacebook.getUserAccessToken() != null
							&& mFacebook.getUserFacebookId() != null) {
						showMessageDialog(
								context,
								"Linked Waiter Account",
								"Your waiter account was successfully linked with your Facebook Account!");
					}
				} else {
					if (mGoogle.getAccessToken() != null && mGoogle.getUserId() != null) {
						showMessageDialog(
								context,
								"Linked Waiter Account",
								"Your waiter account was successfully linked with your Google Account!");
					}
				}

				if (isRemoveOnLoginSuccesfull())
					getHomeActivity().onBackPressed();
				else
					goToProfile();
			}
		});
		
		ApiParam idParam = null;
		ApiParam tokenParam = null;
		ApiParam emailParam = null;
		if (isFacebookLogin) {
			// For Facebook only token and id are checked, so the email parameter may carry a null
			// value; Google needs all three values.
			if (mFacebook.getUserAccessToken() != null && mFacebook.getUserFacebookId() != null) {
				idParam = ApiParam.makeParam("facebook_id", mFacebook.getUserFacebookId());
				tokenParam = ApiParam.makeParam("facebook_access_token", mFacebook.getUserAccessToken());
				emailParam = ApiParam.makeParam("facebook_email", mFacebook.retrieveData("email"));
			}
		} else {
			if (mGoogle.getAccessToken() != null && mGoogle.getUserId() != null && mGoogle.getEmailAddress() != null) {
				idParam = ApiParam.makeParam("google_id", mGoogle.getUserId());
				tokenParam = ApiParam.makeParam("google_access_token", mGoogle.getAccessToken());
				emailParam = ApiParam.makeParam("google_email", mGoogle.getEmailAddress());
			}
		}
		
		// The update request runs only when all three parameters were built; otherwise linking is
		// skipped silently.
		if (idParam != null && tokenParam != null && emailParam != null)
			mTask.execute(idParam, tokenParam, emailParam);
		else {
			if (isRemoveOnLoginSuccesfull())
				getHomeActivity().onBackPressed();
			else
				goToProfile();
		}
	}

	@Override
	protected String getAnalyticsName() {
		return "Login Screen";
	}

	/* Method to handle button for login with google */
	private void onSignInClicked() {
		// Google sign-in needs Play Services. Any result other than SUCCESS shows the library's
		// error dialog, when one exists, using request code 9000.
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		
		if (resultCode == ConnectionResult.SUCCESS) {
			Log.i("WAITER","Google play estan disponibles");
			// Cleared before the Google flow so doSignInSocialAccount sends the Google parameters
			// even after an earlier Facebook attempt.
			isFacebookLogin = false;
			mGoogle.onSignInClicked(new GoogleAccountSignIn.GoogleCallback() {
				@Override
				public void success() {
					// Switching to the logout image matches onClick, which signs out on the next
					// tap while connected.
					google_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_google_logout));
					doSignInSocialAccount();
				}

				@Override
				public void fail() {
					Log.e(tag, "Connection Failed for some reason");
				}
			});
		} else {
			Log.i("WAITER","Google play NO estan disponibles");
			final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 9000);
			if (errorDialog != null) {
				// Create a new DialogFragment for the error
				// dialog
				final SupportErrorDialogFragment errorFragment = SupportErrorDialogFragment.newInstance(errorDialog);
				// Show the error dialog in the
				// DialogFragment
				errorFragment.show(getActivity().getSupportFragmentManager(), "Servicios de Google Play");
			}
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Offers two ways out of a failed social login. "Existing account" only sets bindAccount and
	 * closes, so the user's next password login links the account; "new account" opens
	 * registration. A null text leaves the message empty.
	 */
	private void chooseLoginDialog(String text) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.fgmt_alert_dialog_choose_login);
		dialog.setTitle("Log in");

		TextView text_dialog = (TextView) dialog.findViewById(R.id.text_dialog);
		text_dialog.setText(text);

		Button existing_account = (Button) dialog.findViewById(R.id.existing_account);
		existing_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAccount = true;
				dialog.dismiss();
			}
		});

		Button new_account = (Button) dialog.findViewById(R.id.new_account);
		new_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToRegistry(getTab(), isRemoveOnLoginSuccesfull());
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
}
