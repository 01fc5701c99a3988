/*
 * Wraps Facebook SDK login for one screen. setFacebookButton ties a LoginButton to a shared
 * CallbackManager, and the hosting screen must forward onActivityResult so that manager can
 * deliver the login result. After login, getRawResponse asks the Graph API for the current user's
 * node and caches the returned JSON in fbScopes, then notifies the optional facebookInfo listener,
 * after which retrieveData reads single fields. signOut logs out, drops the cached JSON and
 * listener, and clears the static instance so the next newInstance builds a fresh object.
 */
package com.pelleza.android.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAccountSignIn {
	private final String TAG = getClass().getSimpleName();
	
	private Context mContext;
	/**
	 * Shared instance from newInstance; the Context given on the first call is kept until signOut
	 * clears this field.
	 */
	public static FacebookAccountSignIn mInstance = null;
	private facebookInfo mFacebookInfoCallback;
	private CallbackManager facebookCallbackManager;
	/**
	 * Last Graph response body; empty before any request, and null after signOut or when the
	 * response carried no JSON object.
	 */
	public JSONObject fbScopes;
	
	public static FacebookAccountSignIn newInstance(Context ctx) {
    	if(mInstance == null) {
    		mInstance = new FacebookAccountSignIn(ctx);
    	}
    	
    	return mInstance;
    }

	public FacebookAccountSignIn(Context ctx) {
		facebookCallbackManager = CallbackManager.Factory.create();
		
		this.mContext 	= ctx;
		fbScopes = new JSONObject();
	}
	
	public void setFacebookButton(LoginButton btnFacebook, Fragment _fragment_container, FacebookCallback<LoginResult> facebookCallback) {
    	btnFacebook.setFragment(_fragment_container);
    	
    	// Only these two read permissions are requested, so the Graph fields available later are
    	// limited to what they grant.
    	btnFacebook.setReadPermissions("email","public_profile");
    	btnFacebook.registerCallback(facebookCallbackManager, facebookCallback);
	}
	
	public void getRawResponse() {
		// Without a logged-in user no request is sent and the listener is not called.
		if(AccessToken.getCurrentAccessToken() == null) { 
		      return; 
		}
		
		new GraphRequest(
		    AccessToken.getCurrentAccessToken(),
		    AccessToken.getCurrentAccessToken().getUserId(),
		    null,
		    HttpMethod.GET,
		    new GraphRequest.Callback() 
		    {
		      @Override
		      public void onCompleted(GraphResponse graphResponse) 
		      {
		          Log.d(TAG, String.valueOf(graphResponse.getRawResponse()));
		          // Replaces the cache read by retrieveData; only success is signalled from this
		          // callback.
		          fbScopes = graphResponse.getJSONObject();
		          
		          if(mFacebookInfoCallback != null) {
		        	  mFacebookInfoCallback.success();
		          }
		      }
		    }
		).executeAsync();
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(facebookCallbackManager != null)
			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		
		Log.d(TAG, "onActivityResult: " + requestCode + ": " + resultCode + ": " + data);
	}
	
	/*
	 * Retrieve specific data sent from facebook server using getRawResponse();
	 */
	public String retrieveData(String data) {
		// A missing key makes getString throw, which is caught here and ends in the same null
		// return as having no data loaded.
		if(fbScopes != null && fbScopes.length() > 0) {
			try {
				return fbScopes.getString(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public String getUserAccessToken() {
		return ( AccessToken.getCurrentAccessToken() != null )
			? AccessToken.getCurrentAccessToken().getToken() 
			: null;
	}
	
	public String getUserFacebookId() {
		return ( AccessToken.getCurrentAccessToken() != null )
				? AccessToken.getCurrentAccessToken().getUserId() 
				: null;
	}
	
	public interface facebookInfo {
		public void success();
		public void fail(String msg);
	}
	
	public void setCallbackFacebookInfo(facebookInfo fbinfo) {
		mFacebookInfoCallback = fbinfo;
	}
	
	
	public void signOut() {
		LoginManager.getInstance().logOut();
		clearData();
	}
	
	private void clearData() {
		fbScopes = null;
		mFacebookInfoCallback = null;
		mFacebookInfoCallback = null;
		mInstance = null;
		
	}

}
