/*
 * Signs a user in with Google Play services through a GoogleApiClient bound to one Activity, then
 * fetches an OAuth token in the background. onSignInClicked arms resolution and connects; a failed
 * connection with a resolution launches it on the Activity under RC_SIGN_IN. On connect the
 * current profile is cached and retrieveAccessToken runs GetIdTokenClass, whose result is stored
 * in tokenId before the caller's success runs. The stored GoogleCallback is shared by connect, the
 * connection callbacks and token retrieval, and newInstance keeps the first Activity.
 */
package com.pelleza.android.model;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

public class GoogleAccountSignIn implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient mGoogleApiClient;
	protected String tag = getClass().getSimpleName();
	/**
	 * mShouldResolve is set by a user sign-in request and cleared once connected; mIsResolving
	 * stops a second resolution from starting while one is running.
	 */
	private boolean mIsResolving = false;
	private boolean mShouldResolve = false;
	private Activity mActivity;
	private String tokenId;
	private Person user;
	private static GoogleAccountSignIn mInstance = null;
	private GoogleCallback mCallback;
	/* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 0;

    public static GoogleAccountSignIn newInstance(Activity act) {
    	if(mInstance == null) {
    		mInstance = new GoogleAccountSignIn(act);
    	}
    	
    	return mInstance;
    }
    
    /**
     * Builds the client without connecting it; connect must run before the profile and token
     * getters return anything.
     */
    public GoogleAccountSignIn(Activity act) {
    	this.mActivity = act;
    	
    	mGoogleApiClient = new GoogleApiClient.Builder(act)
    		.addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
            .addScope(new Scope("profile"))
            .build();
    }
    
	public void onSignInClicked(GoogleCallback callback) {
		// Arms resolution so a failed connection can show the sign-in UI.
		mShouldResolve = true;
		mIsResolving = false;

		connect(callback);
	}
	
	public void signOut() {
		// When not connected nothing happens, and tokenId and user keep their values.
		if (mGoogleApiClient != null && isConnected()) {
            tokenId = null;
            user = null;
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			disconnect();
		}
	}

	public void connect(GoogleCallback callback) { 
		// A null callback keeps the one stored by an earlier call.
		if(callback != null) {
			mCallback = callback;
		}
		
		mGoogleApiClient.connect(); 
	}

	public void disconnect() { 
		mGoogleApiClient.disconnect(); 
	}

	public boolean isConnected() { 
		return (mGoogleApiClient.isConnected()); 
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.i(tag,"on Connected: " + bundle);
		
		user = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		Plus.AccountApi.getAccountName(mGoogleApiClient);

		// Once connected, a later failure will not start resolution unless onSignInClicked arms it
		// again.
		mShouldResolve = false;
	
		
		if(mCallback != null) {
			retrieveAccessToken(mCallback);
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		Log.i(tag,"on connected suspended!");
		
		if(mCallback != null) {
			// A suspension is reported to the caller as a failure.
			mCallback.fail();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult cnResult) {
		
		Log.e(tag, "onConnectionFailed \n" + cnResult);

		// Resolution only runs after a user-started sign-in, and only one at a time.
		if (!mIsResolving && mShouldResolve) {
			if (cnResult.hasResolution()) {
				try {
					cnResult.startResolutionForResult(mActivity, RC_SIGN_IN);
					// The client is asked to connect again right after the resolution is started.
					mIsResolving = true;

					if(mCallback != null) {
						connect(mCallback);
					}
				} catch (IntentSender.SendIntentException e) {
					Log.e(tag, "Could not resolve connectionResult.", e);
					// Clearing the flag lets a later failure try resolution again.
					mIsResolving = false;

					if(mCallback != null) {
						connect(mCallback);
					}
				}
			} else {
				Log.e(tag, "Could not resolve connectionResult.");
			}
		}
	}
	
	public String getAccessToken(){
		return (tokenId != null) ? tokenId : null;
	}
	
	public interface GoogleCallback {
		public void success();
		public void fail();
	}
	
	/**
	 * Runs token retrieval off the main thread, since GoogleAuthUtil.getToken blocks on network
	 * I/O.
	 */
	private class GetIdTokenClass extends AsyncTask<Void, Void, String> {

		public GoogleCallback mCallback;
		private Context mContext;
		
		public GetIdTokenClass(Context ctx) {
			mContext = ctx;
		}
		
		public void setCallback(GoogleCallback callback) {
			mCallback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			
		    // Reads the account name from the client, so this relies on the client still being
		    // connected.
		    String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
		    
		    Account account = new Account(accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
		    
		    String scopes = "oauth2:profile";
		    String token = null;
		    try {
		        // Either caught exception leaves token null, and that null is what onPostExecute
		        // stores.
		        token = GoogleAuthUtil.getToken(mContext, account, scopes);
		        
		    } catch (IOException transientEx) {
		        // Network or server error, try later
		        Log.e(tag, "Error retrieving ID token.", transientEx);
		    } catch (GoogleAuthException e) {
		        Log.e(tag, "Error retrieving ID token.", e);
		    }
		    

		    return token;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				// Runs on the main thread; success is called whether or not a token was obtained,
				// so callers check getAccessToken for null.
				tokenId = result;
				Log.d(tag, "GOOGLE ACCESS TOKEN received: " + (result != null));
				
				if(mCallback != null) {
					mCallback.success();
				}
		}	
	}
	
	/**
	 * Wraps cback so each outcome is logged before being passed on; a new task is built per call
	 * because an AsyncTask can execute only once.
	 */
	public void retrieveAccessToken(GoogleCallback cback) {
		GetIdTokenClass id = new GetIdTokenClass(mActivity);
		
		GoogleCallback mGoogleCallback = new GoogleCallback() {
			
			@Override
			public void success() {
				Log.i(tag ,"Token id obtained");
				if(cback != null) {
					cback.success();
				}
			}
			
			@Override
			public void fail() {
				Log.e(tag ,"can not obtain the token id");
				if(cback != null) {
					cback.fail();
				}
			}
		}; 
		
		id.setCallback(mGoogleCallback);
		id.execute();
	}
	
	public String getEmailAddress() {
		// Returns null while disconnected instead of querying the client.
		return (!mGoogleApiClient.isConnected()) ? null :  Plus.AccountApi.getAccountName(mGoogleApiClient);
	}
	
	public String getUserId() {
		// Queries the client on every call rather than using the user cached in onConnected.
		Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
	    if (currentUser != null) {
	        String personId = currentUser.getId();
	        if (personId != null) {
	            return personId;
	        }
	    } 
	    return null;
	}
	
	public Person getUser() {
		return user;
	}
}
