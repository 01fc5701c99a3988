/*
 * Shows the home menu and sends each button to a screen, requiring login first for order replay,
 * reviews and the VCS flow. When a gated button is clicked while logged out, the fragment sets
 * requestLogIn, stores a Runnable that repeats the action, and opens login. onResume later posts
 * that Runnable to the view, which re-checks login and clears the flag. The VCS path fetches the
 * user's VCS sites, then their VCS carts, and hands both to the site-selection screen behind one
 * progress dialog.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Filters;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.Serializable;

public class HomeFragment extends BaseFragment implements View.OnClickListener, Serializable {

	
	private String tag = this.getClass().getSimpleName();

	/**
	 * Set when a gated button sent the user to login; onResume runs mPostLoginRunnable only while
	 * this is true, and the runnable resets it.
	 */
	private boolean requestLogIn;
	/**
	 * The action to retry after login; each gated click replaces it, so only the latest request is
	 * retried.
	 */
	private Runnable mPostLoginRunnable;

	public static HomeFragment newInstance() {
		HomeFragment f = new HomeFragment();
		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fgmt_home, container,false);

		view.findViewById(R.id.homeBtnDelivery).setOnClickListener(this);
		view.findViewById(R.id.homeBtnReplay).setOnClickListener(this);
		view.findViewById(R.id.homeBtnTakeOut).setOnClickListener(this);
		view.findViewById(R.id.homeBtnVCS).setOnClickListener(this);
		
		view.findViewById(R.id.homeBtnSettings).setOnClickListener(this);
		view.findViewById(R.id.homeBtnReviews).setOnClickListener(this);
		
		
		// Runs on each view creation, including when the fragment returns from the back stack, so
		// the Filters instance is discarded each time the home view is built.
		Filters.destroyInstance();		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (requestLogIn)
		{			
			if (mPostLoginRunnable != null)
			{
				// Posting defers the action to the view's message queue, so it runs after the
				// resume completes. The runnable checks login again because the user may have left
				// the login screen without logging in; in that case it only clears the flag.
				getView().post(mPostLoginRunnable);
			}
		}
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeBtnDelivery: 
			goToDeliveryFragment();
			break;
		case R.id.homeBtnTakeOut: 
			goToTakeoutFragment();
			break;
		case R.id.homeBtnVCS: 
			// A logged-in user reaches the VCS site list only when the stored vcs_enabled
			// preference is true; otherwise a dialog explains they are not registered.
			if (AppUtils.isLoggedIn( getActivity() ))
			{
				if (SessionStore.getBoolPreferenceValue(getActivity(), "vcs_enabled"))
				{
					doGetVcsSiteAndGoToSelectVcsSite();
				}
				else
				{
					showMessageDialog(getActivity(), "VCS", "You are not a registered user for any VCS accounts.  Please contact Mealdesk.example for assistance if you think you should be.");
				}
			}
			else
			{
				requestLogIn = true;
				
				mPostLoginRunnable = new Runnable(){
					public void run() {

						if (AppUtils.isLoggedIn( getActivity() ))
						{						
							if (SessionStore.getBoolPreferenceValue(getActivity(), "vcs_enabled"))
							{
								doGetVcsSiteAndGoToSelectVcsSite();
							}
							else
							{
								showMessageDialog(getActivity(), "VCS", "You are not a registered user for any VCS accounts.  Please contact Mealdesk.example for assistance if you think you should be.");
							}
						}
						
						requestLogIn = false;
				   }
				};
				 
				goToLogin( 0 );
			}
			break;
		case R.id.homeBtnReplay: 
			if (AppUtils.isLoggedIn( getActivity() ))
			{
				goToOrders( 0 );
			}
			else
			{
				requestLogIn = true;
				
				mPostLoginRunnable = new Runnable(){
					public void run() {
						if (AppUtils.isLoggedIn( getActivity() ))
						{
							goToOrders( 0 );
						}
						
						requestLogIn = false;
				   }
				};
				 
				goToLogin( 0 );
			}
			break;
		case R.id.homeBtnSettings: 
			goToSettings( 0 );
			break;
		case R.id.homeBtnReviews: 
			if (AppUtils.isLoggedIn( getActivity() ))
			{
				goToReviewsFragment();
			}
			else
			{
				requestLogIn = true;
				
				mPostLoginRunnable = new Runnable(){
					public void run() {
						if (AppUtils.isLoggedIn( getActivity() ))
						{
							goToReviewsFragment();
						}
						
						requestLogIn = false;
				   }
				};
				 
				goToLogin( 0 );
			}
			
			break;
		default:
			super.onClick(v);
		}
	}

	
	/**
	 * Makes two chained requests: doGetVcs loads the sites, and only a non-empty site list
	 * triggers getVcsCarts. The single progress dialog spans both requests. It is cancelled on
	 * either failure, on an empty list, and after navigating.
	 */
	private void doGetVcsSiteAndGoToSelectVcsSite() 
	{		
		final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),R.style.CustomDialogTheme);
		TaskCallback<Result> cback = new TaskCallback<Result>() {
			@Override
			public void fail(Context context, Throwable caught) {
				try{
					dialog.cancel();
				}
				catch (Exception e){
					// Any exception from cancel is only logged so that onFail below still runs.
					Log.i(tag, e.getMessage());
				}		
				
				HomeFragment.this.onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				final VcsInstanceResponse res = (VcsInstanceResponse) result;	
				Log.i(tag,"Got the user response: " + res.toString() );

				// A null or empty results list means the user has no VCS sites, so the carts
				// request is skipped.
				if( res.results != null && res.results.size() > 0 )
				{
		
					// Inner callback for the carts request; it captures res from the outer
					// response so both lists reach goToSelectVcsSite.
					TaskCallback<Result> cback = new TaskCallback<Result>(){

		                @Override
		                public void success(Context context, Result result)
		                {		                	
		                	try {
			                    // send them to the select site screen with list of sites from the call above AND the list of carts from this call
			                    GetCartsResponse cartRes = (GetCartsResponse)result;			                    
			                    goToSelectVcsSite( 0, res, cartRes );
			                    dialog.cancel();
		                	} 
		                	catch( ClassCastException cce )
		                	{
		                		// A response of another type shows a short toast and logs the cast
		                		// error instead of navigating.
		                		AppUtils.showToast( getActivity(), "Can not get the response. Please try again later", 1000 );
		                		Log.w( tag, cce.getLocalizedMessage() );
		                	}
		                	catch (Exception e){
								Log.i(tag, e.getMessage());
							}		
		                }

		                @Override
		                public void fail( Context context, Throwable caught )
		                {
		                	try{
								dialog.cancel();
							}
							catch (Exception e){
								Log.i(tag, e.getMessage());
							}		
		                    HomeFragment.this.onFail( context, caught );
		                }
		            };
		            
		            // get all VCS carts
		            getVcsCarts( getActivity(), true, cback, true, false );
	            }
				else
				{
					dialog.cancel();
					showMessageDialog(getActivity(), "VCS", "You are not a registered user for any VCS accounts.  Please contact Mealdesk.example for assistance if you think you should be.");
				}
			}
		};
		
		// The dialog is shown before the first request starts so it covers the whole chained load.
		dialog.show();
        // get all VCS sites
		doGetVcs( cback, true, false );
	}
	

	@Override
	protected String getAnalyticsName()
	{
		return "Home Screen";
	}

}
