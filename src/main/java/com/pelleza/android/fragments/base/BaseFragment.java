/*
 * Shared base for the app's screens. It reads navigation state from the fragment's argument
 * bundle, fills in the host activity's action bar from hooks that subclasses override, and builds
 * REST calls as ServiceTask jobs that show a progress dialog. Those calls cover restaurant search,
 * cart updates, menu, addresses, cards and VCS data, and the base also swaps child screens into
 * one of four HomeActivity tab containers. Most network helpers start from setAuthParams, which
 * picks token or client credentials from login state, then append call-specific params and attach
 * the caller's callback. Task references kept in fields are cancelled in onDestroy, and failures
 * passed to onFail become a no-internet screen, a logout, a toast or a dialog.
 */
package com.pelleza.android.fragments.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.CommentsActivity;
import com.pelleza.android.HomeActivity;
import com.pelleza.android.fragments.AddAddressFragment;
import com.pelleza.android.fragments.AddCreditCardFragment;
import com.pelleza.android.fragments.AddressesFragment;
import com.pelleza.android.fragments.ChangeEmailFragment;
import com.pelleza.android.fragments.ChangeNameFragment;
import com.pelleza.android.fragments.ChangePasswordFragment;
import com.pelleza.android.fragments.CheckoutConfirmationFragment;
import com.pelleza.android.fragments.CheckoutFragment;
import com.pelleza.android.fragments.CorporateAccountsFragment;
import com.pelleza.android.fragments.CreditCardsFragment;
import com.pelleza.android.fragments.DeliveryAddressFragment;
import com.pelleza.android.fragments.DeliveryFragment;
import com.pelleza.android.fragments.DeliveryTimeFragment;
import com.pelleza.android.fragments.ForgotPassFragment;
import com.pelleza.android.fragments.GratuityFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.MealPeriodFragment;
import com.pelleza.android.fragments.MenuItemsFragment;
import com.pelleza.android.fragments.MenuItemsOptionsChoserFragment;
import com.pelleza.android.fragments.MenuItemsOptionsFragment;
import com.pelleza.android.fragments.MoreSortsFragment;
import com.pelleza.android.fragments.NoInternetFragment;
import com.pelleza.android.fragments.OptionChooserFragment;
import com.pelleza.android.fragments.OrderReceiptReviewsFragment;
import com.pelleza.android.fragments.OrdersFragment;
import com.pelleza.android.fragments.PhotoEditionFragment;
import com.pelleza.android.fragments.ProfileFragment;
import com.pelleza.android.fragments.PromotionCodeFragment;
import com.pelleza.android.fragments.RegisterFragment;
import com.pelleza.android.fragments.ReplayOrderFragment;
import com.pelleza.android.fragments.RestaurantFragment;
import com.pelleza.android.fragments.RestaurantsFilterFragmentNew;
import com.pelleza.android.fragments.RestaurantsFragmentNew;
import com.pelleza.android.fragments.ReviewsFragment;
import com.pelleza.android.fragments.SelectDayFragment;
import com.pelleza.android.fragments.SelectVcsSiteFragment;
import com.pelleza.android.fragments.SettingsFragment;
import com.pelleza.android.fragments.SpecialInstructionsFragment;
import com.pelleza.android.fragments.TakeoutFragment;
import com.pelleza.android.fragments.TextEntryDialogFragment;
import com.pelleza.android.fragments.VcsStoresFragment;
import com.pelleza.android.fragments.WaiterbucksFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.CreditCard;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.model.GoogleAccountSignIn;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.PostalCode;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.model.UserProfile;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.AddAddressAction;
import com.pelleza.android.services.actions.AddCreditCardAction;
import com.pelleza.android.services.actions.GetCartAction;
import com.pelleza.android.services.actions.GetCartsAction;
import com.pelleza.android.services.actions.GetCorporateAccountsAction;
import com.pelleza.android.services.actions.GetCreditCardsAction;
import com.pelleza.android.services.actions.GetVcsInstancesAction;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.actions.RemoveItemFromCartAction;
import com.pelleza.android.services.actions.SearchRestaurantsAction;
import com.pelleza.android.services.actions.UpdateCartAction;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.CartResto;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements View.OnClickListener so the action-bar buttons wired in onActivityCreated and
 * activityCreated report clicks to onClick, which subclasses override to handle them.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, Serializable
{
	/**
	 * Simple name of the runtime subclass, so every log line names the concrete screen rather than
	 * this base.
	 */
	private String tag = getClass().getSimpleName();
	/**
	 * Latest task of each kind, kept so onDestroy can cancel it. Starting another call of the same
	 * kind overwrites the reference, so only the newest one stays cancellable. Several methods
	 * declare a local named mTask instead, and those tasks are not held here.
	 */
	private ServiceTask mTask, mVcsTask, mUpdateTask, mDeleteTask, mGetCartsTask, mTaskSearchRestos;
	

	/**
	 * Sends an analytics screen view only when a subclass returns a non-null name from
	 * getAnalyticsName. The base returns null, so each screen opts in by overriding it.
	 */
	public void onStart() 
	{
		super.onStart();
		String screenName = getAnalyticsName();
		if(screenName != null)
		{
			Log.i(tag, "Pushing event to analytics: " + screenName);
			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
			
			// The screen name is set on the tracker before the app-view hit is built, so the hit
			// sent on the next line carries this name.
			easyTracker.set("&cd", screenName);
			easyTracker.send(MapBuilder.createAppView().build());
		}
	}

	/**
	 * The nullable getters return null both when no argument bundle was attached and when the key
	 * is missing; a value of another type stored under the key makes the cast throw.
	 */
	public Address getAddress()
	{
		return getArguments() != null ? (Address) getArguments().get("address") : null;
	}
	
	public Calendar getSelectedDate() 
	{
		return getArguments() != null ? (Calendar) getArguments().getSerializable("date") : null;
	}
	
	public Service.ServiceType getServiceType()
	{
		return getArguments() != null ? (Service.ServiceType) getArguments().getSerializable("type") : null;
	}

	public Location getLocation()
	{
		return getArguments() != null ? (Location) getArguments().getParcelable("location") : null;
	}

	/**
	 * Gives 0 when there is no bundle or no "tab" key, and showChildFragmentInTab maps 0 to the
	 * first tab container.
	 */
	public int getTab()
	{
		return getArguments() != null ? getArguments().getInt("tab") : 0;
	}

	/**
	 * Unlike the getters above, this and the following getters read the bundle without a null
	 * check. They therefore require arguments to have been set before the call.
	 */
	public Restaurant getRestaurant()
	{
		return (Restaurant) getArguments().get("resto");
	}

	public MenuSection getMenuSection()
	{
		return (MenuSection) getArguments().get("menuSection");
	}
	
	/**
	 * Unchecked cast of whatever list was stored under "vcsInstances"; a wrong element type only
	 * fails later, when an element is read.
	 */
	public ArrayList<VcsInstance> getVcsInstances()
	{
		return (ArrayList<VcsInstance>) getArguments().get("vcsInstances");
	}
	
	public VcsInstanceResponse getVcsInstanceResponse()
	{
		return (VcsInstanceResponse) getArguments().get("vcsInstanceResponse");
	}
	
	public ArrayList<CartResto> getRestoCarts()
	{
		return (ArrayList<CartResto>) getArguments().get("restoCart");
	}
	
	public ArrayList<Restaurant> getRestos()
	{
		return (ArrayList<Restaurant>) getArguments().get("restos");
	}
	
	public VcsSite getVcsSite()
	{
		return (VcsSite) getArguments().get("vcsSite");
	}
	
	public VcsInstance getVcsInstance()
	{
		return (VcsInstance) getArguments().get("vcsInstance");
	}
	
	public MenuItem  getMenuItem()
	{
		return (MenuItem) getArguments().get("menuItem");
	}
	/**
	 * Reads the cart through getSerializable, so it expects a Serializable stored under "cart".
	 */
	public Cart  getCart()
	{
		return getArguments() != null ? (Cart) getArguments().getSerializable("cart") : null;
	}
	public ArrayList<Cart>  getCarts()
	{
		return getArguments() != null ? (ArrayList<Cart>) getArguments().getSerializable("carts") : null;
	}
	
	
	/**
	 * Runs only when hosted by HomeActivity and the subclass returns true from hasActionBar. It
	 * sets the title view in the fragment's own layout and shows the right text button when a
	 * label is given, with a left icon unless the drawable hook returns -1. It also shows the
	 * custom image button when hasCustomRightButton is true, and both buttons send clicks to this
	 * fragment.
	 */
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if(HomeActivity.class.isInstance(getActivity()))
		{
			if(hasActionBar())
			{
				// Any failure inside, such as a layout without the action-bar views, is caught and
				// logged, and the remaining action-bar steps are skipped.
				try
				{
					TextView title = (TextView) getView().findViewById(R.id.actionbar_title);
					title.setText(getActionBarTitle());

					if(getActionBarRightBtnText() != null)
					{
						Button b = (Button) getView().findViewById(R.id.actionbar_right_btn);
						b.setText(getActionBarRightBtnText());

						// The content description copies the label so accessibility services read
						// the same text the button shows.
						b.setContentDescription(b.getText());
						// -1 is the sentinel for no icon; any other value is loaded as a drawable
						// resource id.
						if (getActionBarRightBtnDrawableLeft() != -1) {
							Drawable img = getResources().getDrawable(getActionBarRightBtnDrawableLeft());
							b.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
						}
						b.setVisibility(View.VISIBLE);
						b.setOnClickListener(this);
					}

					if(hasCustomRightButton())
					{
						ImageButton b = (ImageButton) getView().findViewById(R.id.actionbar_right_custom_btn);
						b.setVisibility(View.VISIBLE);
						b.setOnClickListener(this);
					}
				}
				catch(Exception e)
				{
					Log.w(tag, "Could not update action bar title");
				}
			}
		}
	}
	
	/**
	 * Same action-bar setup as onActivityCreated, but it applies when the host is a
	 * CommentsActivity. It is not a lifecycle callback, so a subclass must call it explicitly. It
	 * invokes Fragment.onActivityCreated itself and never reaches the HomeActivity branch.
	 */
	public void activityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if(CommentsActivity.class.isInstance(getActivity()))
		{
			if(hasActionBar())
			{
				try
				{
					TextView title = (TextView) getView().findViewById(R.id.actionbar_title);
					title.setText(getActionBarTitle());

					if(getActionBarRightBtnText() != null)
					{
						Button b = (Button) getView().findViewById(R.id.actionbar_right_btn);
						b.setText(getActionBarRightBtnText());

						b.setContentDescription(b.getText());
						if (getActionBarRightBtnDrawableLeft() != -1) {
							Drawable img = getResources().getDrawable(getActionBarRightBtnDrawableLeft());
							b.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
						}
						b.setVisibility(View.VISIBLE);
						b.setOnClickListener(this);
					}

					if(hasCustomRightButton())
					{
						ImageButton b = (ImageButton) getView().findViewById(R.id.actionbar_right_custom_btn);
						b.setVisibility(View.VISIBLE);
						b.setOnClickListener(this);
					}
				}
				catch(Exception e)
				{
					Log.w(tag, "Could not update action bar title");
				}
			}
		}
	}

	
	/**
	 * Convenience overload with serial execution and a progress dialog shown.
	 */
	protected void getVcsCarts(Context ctx, boolean onlyVcs, TaskCallback<Result> cback)
	{
		boolean runInParallel = false;
		boolean showDialog = true;
		getVcsCarts(ctx, onlyVcs, cback, runInParallel, showDialog);
	}
	
	/**
	 * Loads the carts; with runInParallel the task runs on the thread pool executor.
	 */
	protected void getVcsCarts(Context ctx, boolean onlyVcs, TaskCallback<Result> cback, boolean runInParallel, boolean showDialog)
	{
		// With a null context the method only logs, and the callback is never invoked. The task
		// itself is built from getActivity(), not from ctx.
		if (ctx != null) 
		{
			WaiterProgressDialog dialog = null;
			if(showDialog)
			{
				// When showDialog is false the dialog stays null and the task runs without a
				// visible progress indicator.
				dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
			}
			mGetCartsTask = new ServiceTask(getActivity(), dialog, new GetCartsAction(getActivity()));

			mGetCartsTask.setCallback(cback);

			ArrayList<ApiParam> params = setAuthParams();

			// Adds vcs=1 on top of the three auth params, so the request carries four params
			// instead of three.
			if (onlyVcs) {
				params.add(ApiParam.makeParam("vcs", 1));
			}
			ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
			// The parallel path goes through startMyTask and the thread-pool executor. The other
			// path uses plain execute, which on newer platforms queues behind other AsyncTasks.
			if(runInParallel){
				startMyTask(mGetCartsTask, paramsArray);
			}else{
				mGetCartsTask.execute(paramsArray);
			}
		}
		else 
		{
			Log.e(tag, "can't get the vcs carts, context is null");
		}
	}
	
	/**
	 * Default returns -1, the sentinel onActivityCreated reads as no left icon on the right
	 * button.
	 */
	protected int getActionBarRightBtnDrawableLeft()
	{
		return -1;
	}
	
	/**
	 * Default title is empty; subclasses that enable the action bar override it.
	 */
	protected String getActionBarTitle()
	{
		return "";
	}
	
	/**
	 * Searches by street address. It requires non-null address, address.postal_code and type,
	 * because each is dereferenced without a check, while city and state are sent as null when
	 * absent. Auth params follow the same logged-in or logged-out rule as setAuthParams.
	 */
	protected void doSearchRestaurants(Address address, Service.ServiceType type, Calendar date, double radius, TaskCallback<Result> callback)
	{
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		mTaskSearchRestos = new ServiceTask(getActivity(), dialog, new SearchRestaurantsAction(getActivity()));
		mTaskSearchRestos.setCallback(callback);
		
		ApiParam tokenParam =null, clientIdParam = null, clientSecParam = null;
		// Typed as String so the calls below resolve to the String overload of makeParam.
		String nullParam = null;
		if (AppUtils.isLoggedIn(getActivity())) 
		{
				String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
				tokenParam = ApiParam.makeParam("oauth_token", aTkn);
				
				clientIdParam = ApiParam.makeParam("client_id",nullParam);
				clientSecParam = ApiParam.makeParam("client_secret",nullParam);
		} 
		else 
		{
			tokenParam = ApiParam.makeParam("oauth_token", nullParam);
			clientIdParam = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
			clientSecParam = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
		}

		ApiParam address1Param = ApiParam.makeParam("address1",address.address1);
		ApiParam cityParam = ApiParam.makeParam("city" , (address.city != null ?  address.city.name : null));
		ApiParam stateParam = ApiParam.makeParam("state" , address.state != null ? address.state.name : null);
		ApiParam zipCodeParam = ApiParam.makeParam("zip_code", address.postal_code.name);
		ApiParam typeParam = null;

		typeParam =	ApiParam.makeParam("type", type.toString());
		
		

		// Requests one page of up to 400 results in the default sort order, so a single response
		// is expected to hold the whole search.
		ApiParam sortParam = ApiParam.makeParam("sort", SearchRestaurantsAction.SortSearchRestaurants.default_sort.toString());
		ApiParam pageParam = ApiParam.makeParam("page", 1);
		ApiParam perPageParam = ApiParam.makeParam("per_page", 400);

		// A radius of -1 means no radius was chosen and the param is sent with a null value. For
		// example, 5.0 is sent as "5.0".
		ApiParam radiusParam = ApiParam.makeParam("radius", (radius !=-1d)? String.valueOf(radius) : null);
		
		
		// A later date adds a "time" param in Unix seconds, e.g. 1,500,000,000,000 ms becomes
		// 1,500,000,000. Without a date the same list is sent without time.
		if (date != null) 
		{
			Log.i(tag, "Searching for a later date ");
			ApiParam timeParam = ApiParam.makeParam("time", date.getTimeInMillis() / 1000L);
			mTaskSearchRestos.execute(clientIdParam, clientSecParam, tokenParam, address1Param, cityParam, stateParam, zipCodeParam, typeParam, sortParam, pageParam, perPageParam, timeParam, radiusParam);
		} 
		else 
		{
			mTaskSearchRestos.execute(clientIdParam, clientSecParam, tokenParam, address1Param,cityParam, stateParam, zipCodeParam, typeParam, sortParam, pageParam, perPageParam, radiusParam);
		}
	}

	/**
	 * Same search keyed on coordinates instead of an address. It requires non-null loc and type,
	 * and unlike the address variant it widens small takeout radii.
	 */
	protected void doSearchRestaurants(Location loc, Service.ServiceType type, Calendar date,double radius, TaskCallback<Result> callback)
	{
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		mTaskSearchRestos = new ServiceTask(getActivity(), dialog, new SearchRestaurantsAction(getActivity()));
		mTaskSearchRestos.setCallback(callback);
		ApiParam tokenParam =null, clientIdParam = null, clientSecParam = null,latitudeParam= null, longitudeParam = null;
		String nullParam = null;
		if (AppUtils.isLoggedIn(getActivity())) 
		{
				String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
				tokenParam = ApiParam.makeParam("oauth_token", aTkn);
				clientIdParam = ApiParam.makeParam("client_id",nullParam);
				clientSecParam = ApiParam.makeParam("client_secret",nullParam);
			
		} 
		else 
		{
			tokenParam = ApiParam.makeParam("oauth_token", nullParam);
			clientIdParam = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
			clientSecParam = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
			
		}

		latitudeParam = ApiParam.makeParam("latitude", loc.getLatitude());
		longitudeParam = ApiParam.makeParam("longitude", loc.getLongitude());

		ApiParam typeParam = ApiParam.makeParam("type", type.name());
		ApiParam sortParam = ApiParam.makeParam("sort", SearchRestaurantsAction.SortSearchRestaurants.default_sort.toString());
		ApiParam pageParam = ApiParam.makeParam("page", 1);
		ApiParam perPageParam = ApiParam.makeParam("per_page", 400);
		
		// takeout searches with a small radius are widened
		if(type.toString().equals(Service.ServiceType.takeout.toString()) && radius != -1d && radius <= 10.0)
		{
			radius = 15.0;
		}
		ApiParam radiusParam =ApiParam.makeParam("radius", (radius !=-1d)? String.valueOf(radius) : null);
		
		if (date != null) 
		{
			ApiParam timeParam = ApiParam.makeParam("time", date.getTimeInMillis() / 1000L);
			mTaskSearchRestos.execute(clientIdParam, clientSecParam, tokenParam, latitudeParam, longitudeParam, typeParam, sortParam,
					pageParam, perPageParam, timeParam, radiusParam);
		} 
		else 
		{
			mTaskSearchRestos.execute(clientIdParam, clientSecParam, tokenParam, latitudeParam, longitudeParam, typeParam, sortParam,
					pageParam, perPageParam, radiusParam);
		}
	}
	/**
	 * Clears the promo code on the given cart locally and pushes the empty code through
	 * updateCartPromoCode. Failures go to onFail. Unlike the no-argument version, success does not
	 * copy promo_amount back onto the cart.
	 */
	public void quitPromotionCode(Cart c)
	{
		
		if (c == null) 
		{
			Log.d(tag, "cart == null");
		}
		else
		{
			c.promo_code = "";
			updateCartPromoCode(c, new TaskCallback<Result>()
			{

				@Override
				public void fail(Context context, Throwable caught)
				{
					onFail(context, caught);
				}

				@Override
				public void success(Context context, Result result)
				{
					CreateCartResult res = (CreateCartResult) result;
				}
				
			});
		}
	}
	/**
	 * Same as above for the cart held in the arguments. getCart is called again inside the
	 * callback, so the arguments must still hold the cart when the response arrives.
	 */
	public void quitPromotionCode()
	{
		if (getCart() == null) 
		{
			Log.d(tag, "getCart == null");
		}
		else
		{
			getCart().promo_code = "";
			updateCartPromoCode(getCart(), new TaskCallback<Result>()
			{

				@Override
				public void fail(Context context, Throwable caught)
				{
					onFail(context, caught);
				}

				@Override
				public void success(Context context, Result result)
				{
					CreateCartResult res = (CreateCartResult) result;
					// Takes the amount from the first updated cart, so it requires the response to
					// hold at least one cart.
					getCart().promo_amount = res.updated.carts.get(0).promo_amount;
				}
				
			});
		}
	}
	/**
	 * Sends food comments and both tip values for the cart. A null cart only logs, and the
	 * callback is never invoked.
	 */
	public void updateCart(Cart c, TaskCallback<Result> cback)
	{
		if (c == null) 
		{
			Log.e(tag, "The cart pointer is null");
		}
		else
		{
			WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

			ArrayList<ApiParam> params = setAuthParams();
			// The auth params are given to the action constructor, and the same params, plus the
			// extra ones below, are passed again at execute time. The array for the constructor is
			// taken before anything is appended.
			ServiceTask mTask = new ServiceTask(getActivity(), dialog, new UpdateCartAction(getActivity(), String.valueOf(c.id), params.toArray(new ApiParam[params.size()])));
			mTask.setCallback(cback);

			ApiParam foodCommentsParam = ApiParam.makeParam(ApiParam.Key.foodComments, c.food_comments);
			// A zero tip is sent as 0 and any other value unchanged, so both tips are always sent,
			// even when only one is in use.
			Double fixedTip = (c.fixed_tip == 0) ? 0 : c.fixed_tip;
			Double percentageTip = (c.percentage_tip == 0) ? 0 : c.percentage_tip;
			ApiParam fixedTipParam = ApiParam.makeParam(ApiParam.Key.fixedTip, fixedTip);
			ApiParam percentageTipParam = ApiParam.makeParam(ApiParam.Key.percentageTip, percentageTip);

			params.addAll(Arrays.asList(foodCommentsParam, fixedTipParam, percentageTipParam));
			ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
			mTask.execute(paramsArray);
		}
	}
	/**
	 * Sends only promo_code with the auth params. An empty string, as set by quitPromotionCode,
	 * asks the server to clear the code.
	 */
	public void updateCartPromoCode(Cart c, TaskCallback<Result> cback)
	{
		if (c == null) 
		{
			Log.e(tag, "The cart pointer is null");
		}
		else
		{
			WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

			ArrayList<ApiParam> params = setAuthParams();
			ServiceTask mTask = new ServiceTask(getActivity(), dialog, new UpdateCartAction(getActivity(), String.valueOf(c.id), params.toArray(new ApiParam[params.size()])));
			mTask.setCallback(cback);

			ApiParam promoCodeParam = ApiParam.makeParam("promo_code", c.promo_code);
			

			params.addAll(Arrays.asList(promoCodeParam));
			ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
			mTask.execute(paramsArray);
		}
	}

	/**
	 * Fetches the cart by id with no extra params. The task is kept in mUpdateTask, so it replaces
	 * any pending update reference and is cancelled in onDestroy.
	 */
	public void getCartWaiterBucks(Cart c, TaskCallback<Result> cback)
	{
		if (c == null) 
		{
			Log.e(tag, "The cart pointer is null");
		}
		else
		{
			WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

			ArrayList<ApiParam> params = setAuthParams();
			mUpdateTask = new ServiceTask(getActivity(), dialog, new GetCartAction(getActivity(), String.valueOf(c.id), params.toArray(new ApiParam[params.size()])));
			mUpdateTask.setCallback(cback);

			ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);

			mUpdateTask.execute(paramsArray);

		}
	}
	/**
	 * Turns waiter bucks on or off for the cart. When turning them on with no amount stored yet,
	 * it uses the smaller of the cart total and the balance. Examples: total 30 and balance 12
	 * sends 12, total 8 and balance 12 sends 8, and a stored amount of 5 sends 5 whatever the
	 * total or balance.
	 */
	public void updateCartWaiterBucks(Cart c, boolean useWaiterBucks, double waiterBucksBalance, TaskCallback<Result> cback)
	{
		if (c == null) 
		{
			Log.e(tag, "The cart pointer is null");
		}
		else
		{
			WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

			ArrayList<ApiParam> params = setAuthParams();
			mUpdateTask = new ServiceTask(getActivity(), dialog, new UpdateCartAction(getActivity(), String.valueOf(c.id), params.toArray(new ApiParam[params.size()])));
			mUpdateTask.setCallback(cback);
			if (useWaiterBucks)
			{
				ApiParam useWaiterbucksParam = ApiParam.makeParam(ApiParam.Key.useWaiterbucks, true);
				double waiterBucksAmount = c.waiterBucksAmount;

				double amountToUse;

				if (c.waiterBucksAmount == 0)
				{
					amountToUse = (c.total < waiterBucksBalance) ? c.total : waiterBucksBalance;
				} else
				{
					amountToUse = c.waiterBucksAmount;
				}

				ApiParam waiterbucksAmountParam = ApiParam.makeParam(ApiParam.Key.waiterbucksAmount, amountToUse);
				params.addAll(Arrays.asList(useWaiterbucksParam, waiterbucksAmountParam));
			}
			else
			{
				ApiParam useWaiterbucksParam = ApiParam.makeParam(ApiParam.Key.useWaiterbucks, false);
				params.add(useWaiterbucksParam);
			}

			ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
			mUpdateTask.execute(paramsArray);
		}
	}

	/**
	 * Updates the cart's delivery address. Address line and postal code are each added only when
	 * present, and a null address sends time=0 instead of any address field. Requires a non-null
	 * cart.
	 */
	public void updateCartDeliveryAddress(Cart cart, TaskCallback<Result> cback, Address address)
	{
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		ArrayList<ApiParam> params = setAuthParams();
		ServiceTask mTask = new ServiceTask(getActivity(), dialog, new UpdateCartAction(getActivity(), String.valueOf(cart.id), params.toArray(new ApiParam[params.size()])));
		mTask.setCallback(cback);

		// Set only in the null-address branch.
		ApiParam timeParam= null;
		if(address ==null){
			Log.w(tag, "updating cart delivery address with null address, using current time");
			timeParam = ApiParam.makeParam("time", 0L);
		}else{
			if(address.address1 != null){
				ApiParam address1Param = ApiParam.makeParam("address1", address.address1);
				params.add(address1Param);
			}
			if(address.postal_code != null){
				ApiParam postalCodeParam = ApiParam.makeParam("postal_code", address.postal_code.name);
				params.add(postalCodeParam);
			}
		}
		
		params.addAll(Arrays.asList(timeParam));
		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		mTask.execute(paramsArray);
	
	}
	
	/**
	 * Updates the cart's delivery time by id. A null date sends time=0, which the log line
	 * describes as the current time. Otherwise the date is rounded to five minutes by AppUtils and
	 * converted to a Unix timestamp.
	 */
	public void updateCartDelivery(Long cartId, TaskCallback<Result> cback, Calendar date)
	{
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		ArrayList<ApiParam> params = setAuthParams();
		ServiceTask mTask = new ServiceTask(getActivity(), dialog, new UpdateCartAction(getActivity(), String.valueOf(cartId), params.toArray(new ApiParam[params.size()])));
		mTask.setCallback(cback);

		ApiParam timeParam;
		Calendar targetDate = date;
		if(date == null){
			Log.w(tag, "updating cart delivery date with null date, using current time");
			targetDate = Calendar.getInstance();
			timeParam = ApiParam.makeParam("time", 0L);
			
		}else{
			timeParam = ApiParam.makeParam("time", AppUtils.convertToUnixTimeStamp(AppUtils.roundDateToFiveMinutes(targetDate)));
		}

		params.addAll(Arrays.asList(timeParam));
		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		mTask.execute(paramsArray);
	
	}

	/**
	 * Default is no action bar, which makes both action-bar setup methods do nothing for the
	 * subclass.
	 */
	protected boolean hasActionBar()
	{
		return false;
	}

	/**
	 * Null means no text button; any non-null label makes the right button visible.
	 */
	protected String getActionBarRightBtnText()
	{
		return null;
	}

	protected boolean hasCustomRightButton()
	{
		return false;
	}

	/**
	 * No-op in the base; subclasses override it to react when their screen is shown or hidden.
	 */
	public void show()
	{
		// Dont do a thing
	}

	public void hide()
	{
		// Dont do a thing
	}
	
	/**
	 * Plain cast of the host. It throws ClassCastException under any other activity and yields
	 * null when detached, so every navigation helper below needs a HomeActivity host.
	 */
	public HomeActivity getHomeActivity()
	{
		return ((HomeActivity) getActivity());
	}

	public CommentsActivity getCommentsActivity()
	{

		return ((CommentsActivity) getActivity());

	}
	
	/**
	 * The base reads the clicked id and does nothing with it. Subclasses override this to handle
	 * the action-bar buttons registered in onActivityCreated.
	 */
	public void onClick(View v)
	{
		
		int id = v.getId();
	}
	
	/**
	 * These screens always go to tab 0's container under tag "tag0", whatever tab the caller is
	 * on.
	 */
	protected void goToDeliveryFragment() 
	{
		Fragment f = DeliveryFragment.newInstance();
		getHomeActivity().showChildFragment(f, "tag0", R.id.content_0);
	}
	
	protected void goToTakeoutFragment() 
	{
		Fragment f = TakeoutFragment.newInstance();
		getHomeActivity().showChildFragment(f, "tag0", R.id.content_0);
	}
	protected void goToReviewsFragment() 
	{
		Fragment f = ReviewsFragment.newInstance();
		getHomeActivity().showChildFragment(f, "tag0", R.id.content_0);
	}
	
	/**
	 * Receipt review also always opens in tab 0.
	 */
	public void goToOrderReceiptReview(Cart cart)
	{
		Fragment f = OrderReceiptReviewsFragment.newInstance(cart);
		getHomeActivity().showChildFragment(f, "tag0", R.id.content_0);
	}
	
	/**
	 * Delegates to HomeActivity, which opens the comments flow; the listener is handed through for
	 * reorder events.
	 */
	protected void goToAddNoteFragment(MenuItem menuItem, int rating, String userId, OnReorderSelected listener) 
	{
		getHomeActivity().goToComments(menuItem, rating, userId, listener);
	}
	protected void goToAddNoteFragment(CartItem cartItem, int rating, OnReorderSelected listener) 
	{
		getHomeActivity().goToAddNotes(cartItem, rating, listener);
	}
	/**
	 * Uses getCommentsActivity and its R.id.container, so it only works while hosted by
	 * CommentsActivity.
	 */
	protected void goToPhotoEditorFragment(Bitmap img, PhotoEditionFragment.OnUseSelected listener) 
	{
		Fragment f = PhotoEditionFragment.newInstance(img, listener);
		getCommentsActivity().showChildFragment(f, "tag0", R.id.container);
	}
	protected void goToRestaurantsFragment(Service.ServiceType serviceType, Calendar date, double radius, Address address, SearchRestaurantsResult restaurants)
	{
		Fragment f = RestaurantsFragmentNew.newInstance(serviceType, date, radius, address, restaurants);
		getHomeActivity().showChildFragment(f, "tag0", R.id.content_0);
	}
	
	protected void goToRestaurantsFragment(Service.ServiceType serviceType, Calendar date, double radius, Location location, SearchRestaurantsResult restaurants) 
	{
		Fragment f = RestaurantsFragmentNew.newInstance(serviceType, date, radius, location, restaurants);
		getHomeActivity().showChildFragment(f, "tag0", R.id.content_0);
	}
	/**
	 * When a cart argument exists, it also passes the cart's promo flag and two restaurant flags.
	 * That branch reads getRestaurant, so the "resto" argument must be set as well. The dialog is
	 * shown under the tag "paymentMethod", the same tag the other overload uses.
	 */
	protected void goToOptionChooser(String title, List<String> options, OptionChooserFragment.OnItemSelected onFilterSelected, Fragment target, int reqCode ) 
	{
		OptionChooserFragment f = OptionChooserFragment.newInstance();
		f.setItems(title, options, onFilterSelected);
		if (getCart()!= null)
		{
			f.setPromoCode(getCart().isPromoCode());
			f.setWddOrder(getRestaurant().isWddOrder());
			f.setIsWaiterBiller(getRestaurant().isWaiterBiller());
		}
		
		f.setTargetFragment(target, reqCode);
		getHomeActivity().showDialog("paymentMethod", f);
	}

	/**
	 * Same as above without a target fragment and without the restaurant flags; only the promo
	 * flag is forwarded.
	 */
	protected void goToOptionChooser(String title, List<String> options, OptionChooserFragment.OnItemSelected onFilterSelected)
	{
		OptionChooserFragment f = OptionChooserFragment.newInstance();
		f.setItems(title, options, onFilterSelected);
		if(getCart() != null)
		{
			f.setPromoCode(getCart().isPromoCode());
		}
		getHomeActivity().showDialog("paymentMethod", f);
	}

	/**
	 * Single-field text entry dialog shown under the tag "billingCode", reusing the option
	 * chooser's selection callback type.
	 */
	protected void goToEnterTextDialog(String title, String defaultText, OptionChooserFragment.OnItemSelected onFilterSelected) {
		TextEntryDialogFragment f = TextEntryDialogFragment.newInstance();
		f.setItems(title, defaultText, onFilterSelected);
		getHomeActivity().showDialog("billingCode", f);
	}
	
	/**
	 * Opens the filters dialog. The radius is set separately after the filter types, so the dialog
	 * receives both before it is shown.
	 */
	protected void goToFilters(	List<CuisineType> cuisineTypes, Service.ServiceType serviceType, Calendar asapOrLater, double radius, 
			RestaurantsFilterFragmentNew.OnFilterSelected onFilterSelected, boolean loadedByDefault) 
			
	{
		RestaurantsFilterFragmentNew f = RestaurantsFilterFragmentNew.newInstance();
		f.setFilterTypes(cuisineTypes, serviceType, asapOrLater, onFilterSelected, loadedByDefault);
		f.setRadius(radius);
		getHomeActivity().showDialog("filters", f);
	}
	protected void goToSort(String option, Service.ServiceType serviceType, MoreSortsFragment.OnSortSelected onSortSelected) 
	{
		MoreSortsFragment f = MoreSortsFragment.newInstance();
		f.setServiceType(serviceType);
		f.setSortsType(onSortSelected, option);
		getHomeActivity().showDialog("Sorts", f);
	}
	/**
	 * Opens login in the given tab through showChildFragmentInTab, so only tabs 0 to 3 show
	 * anything.
	 */
	protected void goToLogin(int tab)
	{
		Fragment f = LoginFragment.newInstance(tab, true);
		showChildFragmentInTab(tab, f);
	}
	
	 protected void goToNoInternet(int tab) 
	{
		Fragment f = NoInternetFragment.newInstance();
		showChildFragmentInTab(tab, f);
	}
	 
	 protected void goToWaiterbucks(int tab, Cart cart)
	{
		Fragment f = WaiterbucksFragment.newInstance(cart);
		showChildFragmentInTab(tab, f);
	}
	/**
	 * Only tabs 0 and 1 are handled, and any other value does nothing. Tab 0 carries the search
	 * context (service type, date, radius), while tab 1 gets a plain address list.
	 */
	protected void goToAddresses(int tab, Service.ServiceType serviceType, Calendar selectedDate, double radius) 
	{
		switch(tab){
		case 0:
			Fragment f = AddressesFragment.newInstance(tab, serviceType, selectedDate, radius);
			getHomeActivity().showChildFragment(f, "tag"+tab, R.id.content_0);
			break;
		case 1:
			Fragment f2 = AddressesFragment.newInstance(tab);
			getHomeActivity().showChildFragment(f2, "tag"+tab, R.id.content_1);
			break;
		}
	}
	 
	/**
	 * Unlike the overload above, this routes through showChildFragmentInTab and accepts tabs 0 to
	 * 3.
	 */
	protected void goToAddresses(int tab) 
	{
		Fragment f = AddressesFragment.newInstance(tab);
		showChildFragmentInTab(tab, f);
	}
	
	/**
	 * Always tab 2.
	 */
	protected void goToDeliveryAddress(Address address) 
	{
		Fragment f = DeliveryAddressFragment.newInstance(address);
		showChildFragmentInTab(2, f);
	}
	/**
	 * Reads without a null check, so it needs arguments holding "cartsResponse".
	 */
	public GetCartsResponse getCartsResponse(){
		return ((GetCartsResponse)getArguments().getSerializable("cartsResponse"));
	}
	/**
	 * Always shown in tab 0. The tab argument is only passed into the new fragment.
	 */
	protected void goToSelectVcsSite(int tab, VcsInstanceResponse res, GetCartsResponse cartRes) 
	{
		Fragment f = SelectVcsSiteFragment.newInstance(tab, res, cartRes);
		showChildFragmentInTab(0, f);
	}
	
	
	/**
	 * Like goToSelectVcsSite, it always shows in tab 0 and passes tab on to the fragment.
	 */
	protected void goToSelectDay(int tab, VcsSite vcsSite, VcsInstance vcsInstance, VcsInstanceResponse res, GetCartsResponse cartsRes) 
	{
		Fragment f = SelectDayFragment.newInstance(tab, vcsSite, vcsInstance, res, cartsRes);
		showChildFragmentInTab(0, f);
	}
	
	/**
	 * Keeps the instances whose vcs_site_id equals the site id and sorts them by ascending
	 * cutoff_time. For example, cutoffs 1800, 900 and 1200 come back as 900, 1200, 1800. Requires
	 * non-null items and site.
	 */
	protected ArrayList<VcsInstance> getVcsInstancesForVcsSite(ArrayList<VcsInstance> items, VcsSite site) 
	{
		ArrayList<VcsInstance> filteredItems = new ArrayList<VcsInstance>(); 
		
		
		for (VcsInstance vcsInstance : items) {
			if (vcsInstance.vcs_site_id == site.id) 
			{
				filteredItems.add(vcsInstance);
			}
		}
		Comparator<VcsInstance> comp = new Comparator<VcsInstance>() 
		{
			@Override
			public int compare(VcsInstance lhs, VcsInstance rhs) 
			{
				return (int) (lhs.cutoff_time - rhs.cutoff_time);
			}
		};
		
		Collections.sort(filteredItems, comp);
		
		return filteredItems; 
	}
	

	/**
	 * Profile always opens in tab 1.
	 */
	public void goToProfile() 
	{
		Fragment f = ProfileFragment.newInstance();
		getHomeActivity().showChildFragment(f, "tag1", R.id.content_1);
		
	}

	/**
	 * Non-cancelable alert, so back or outside taps do nothing; only Ok closes it.
	 */
	public void showMessageDialog(Context context, String title, String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(title);

		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Single-action callback for the yes/no overload of showConfimationDialog.
	 */
	public static interface ConfirmationCallback
	{
		public void onConfirm();
	}

	/**
	 * Two-way callback for the overload with custom button labels, which reports both choices.
	 */
	public static interface ConfirmationCancelCallback
	{
		void onConfirm();
		void onCancel();
	}

	/**
	 * Yes calls onConfirm and the alert then dismisses as AlertDialog buttons do by default. No
	 * only cancels, without calling back.
	 */
	public void showConfimationDialog(Context context, String title, String msg, final ConfirmationCallback cback)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(title);

		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						cback.onConfirm();
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The positive button calls onConfirm. The negative button cancels the dialog first and then
	 * calls onCancel. Because the dialog is non-cancelable, back presses trigger neither callback.
	 */
	public void showConfimationDialog(Context context, String title, String msg, String posBtn, String negBtn, final ConfirmationCancelCallback cback)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(title);

		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton(posBtn,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						cback.onConfirm();
					}
				})
				.setNegativeButton(negBtn,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						cback.onCancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	
	/**
	 * Add-card screen in the given tab, which must be 0 to 3 to show anything.
	 */
	protected void goToAddCreditCard(int tab)
	{
		Fragment f = AddCreditCardFragment.newInstance();
		showChildFragmentInTab(tab, f);
	}

	protected void goToEditCreditCard(int tab, CreditCard card)
	{
		Fragment f = AddCreditCardFragment.newInstance(card);
		showChildFragmentInTab(tab, f);
	}

	protected void goToAddAddress(int tab, Address address)
	{
		Fragment f = AddAddressFragment.newInstance(address);
		showChildFragmentInTab(tab, f);
	}

	

	
	
	protected void goToAddAddress(int tab)
	{

		Fragment f = AddAddressFragment.newInstance();
		showChildFragmentInTab(tab, f);
	}
	
	/**
	 * Gives -1 when there is no bundle but 0.0 when the bundle lacks "radius", because
	 * Bundle.getDouble defaults to 0.0.
	 */
	public double getRadius(){
		return getArguments() != null? getArguments().getDouble("radius") : -1;
	}
	
	/**
	 * Applies a floor of 15: a stored 8 returns 15 and a stored 20 returns 20. A bundle without
	 * the key reads 0 and also returns 15, while a missing bundle returns -1.
	 */
	public double getRadiusToFilter(){
		return (getArguments() != null? 
				(getArguments().getDouble("radius")>15.0?getArguments().getDouble("radius"):15.0) : -1);
	}
	
	
	/**
	 * Shows the add-address screen in the delivery tab (0) or the profile tab (1).
	 */
	protected void goToAddAddress(int tab, Service.ServiceType type, Calendar date, double radius)
	{
		// Only tabs 0 and 1 are handled, and any other value does nothing. Tab 1 ignores type,
		// date and radius.
		switch(tab){
		case 0:
			Fragment f = AddAddressFragment.newInstance(type, date, radius);
			getHomeActivity().showChildFragment(f, "tag"+tab, R.id.content_0);
			break;	
		case 1:
			Fragment f2 = AddAddressFragment.newInstance();
			getHomeActivity().showChildFragment(f2, "tag"+tab, R.id.content_1);
			break;
		}
	}
	
	/**
	 * Delivery time always opens in tab 2.
	 */
	protected void goToDeliveryTime(Cart cart)
	{
		Fragment f = DeliveryTimeFragment.newInstance(cart);
		showChildFragmentInTab(2, f);
	}
	
	protected void goToCreditCards(int tab)
	{
		Fragment f = CreditCardsFragment.newInstance(tab);
		showChildFragmentInTab(tab, f);
	}
	
	/**
	 * Sets the callback and restaurant before the fragment is shown, so both are in place when it
	 * starts.
	 */
	protected void goToCreditCards(int tab, CreditCardsFragment.OnCreditCardSelected callback, Restaurant resto)
	{
		CreditCardsFragment f = CreditCardsFragment.newInstance(tab);
		f.setCallback(callback);
		f.setRestaurant(resto);
		showChildFragmentInTab(tab, f);
	}
	
	protected void goToCorporateAccounts(int tab, CorporateAccountsFragment.OnAccountSelected callback)
	{
		CorporateAccountsFragment f = CorporateAccountsFragment.newInstance(tab);
		f.setCallback(callback);
		showChildFragmentInTab(tab, f);
	}
	

	/**
	 * Account edit screens always open in tab 1.
	 */
	protected void goToEditName()
	{
		Fragment f = ChangeNameFragment.newInstance();
		getHomeActivity().showChildFragment(f, "tag1", R.id.content_1);
	}

	protected void goToChangePassword()
	{
		Fragment f = ChangePasswordFragment.newInstance();
		getHomeActivity().showChildFragment(f, "tag1", R.id.content_1);
	}

	protected void goToChangeEmail()
	{
		Fragment f = ChangeEmailFragment.newInstance();
		getHomeActivity().showChildFragment(f, "tag1", R.id.content_1);
	}
	
	protected void goToSpecialInstructions(int tab, MenuItem item, SpecialInstructionsFragment.SpecialInstructionChanged cback)
	{
		Fragment f = SpecialInstructionsFragment.newInstance(item, cback);
		showChildFragmentInTab(tab, f);
	}
	protected void goToPromotionCode(int tab, Cart item)
	{
		Fragment f = PromotionCodeFragment.newInstance(item);
		showChildFragmentInTab(tab, f);
	}
	
	protected void goToSpecialInstructions(int tab, Cart item)
	{
		Fragment f = SpecialInstructionsFragment.newInstance(item);
		showChildFragmentInTab(tab, f);
	}
	
	/**
	 * Gratuity always opens in tab 2.
	 */
	protected void goToGratuity(Cart item)
	{
		Fragment f = GratuityFragment.newInstance(item);
		getHomeActivity().showChildFragment(f, "tag2", R.id.content_2);
	}
	
	/**
	 * Passes the cart to the new screen along with restaurant and date.
	 */
	protected void goToRestaurant(int tab, Restaurant r, Calendar date, Cart cart)
	{
		Fragment f = RestaurantFragment.newInstance(tab, r, date, cart);
		showChildFragmentInTab(tab, f);
	}

	

	protected void goToRestaurant(int tab, Restaurant r, Address add, Calendar date)
	{
		Fragment f = RestaurantFragment.newInstance(tab, add, r, date);
		showChildFragmentInTab(tab, f);
	}

	/**
	 * Tries to reverse-geocode the location into a postal code. If none is found, or the geocoder
	 * throws IOException, the restaurant screen is opened with the raw location instead of an
	 * address.
	 */
	protected void goToRestaurant(int tab, Restaurant r, Location loc, Calendar date)
	{
		try
		{
			// The address carries only a postal code; every other field stays at its default.
			Address add = new Address();
			add.postal_code = AppUtils.getPostalCodeByLocation(getHomeActivity(), loc);
			if(add.postal_code == null){
				Log.w(tag, "postal code not found, using location");
				Fragment f = RestaurantFragment.newInstance(tab, loc, r, date);
				showChildFragmentInTab(tab, f);
			}else{
				Fragment f = RestaurantFragment.newInstance(tab, add, r, date);
				showChildFragmentInTab(tab, f);
			}
		}
		catch(IOException e)
		{
			Log.e(tag, "Geocoder service is not available, using current location...");
			Fragment f = RestaurantFragment.newInstance(tab, loc, r, date);
			showChildFragmentInTab(tab, f);
		}
	}
	
	public void goToMenuItems(int tab, Restaurant resto, MenuSection menuSection, Calendar date, Cart cart)
	{
		Fragment f = MenuItemsFragment.newInstance(tab, resto, menuSection, date, cart);
		showChildFragmentInTab(tab, f);
	}

	protected void goToMenuItems(int tab, Address add, Restaurant r, MenuSection section, Calendar date)
	{
		Fragment f = MenuItemsFragment.newInstance(tab, add, r, section, date);
		showChildFragmentInTab(tab, f);
	}

	protected void goToMenuItems(int tab, Location loc, Restaurant r, MenuSection section, Calendar date)
	{
		Fragment f = MenuItemsFragment.newInstance(tab, loc, r, section, date);
		showChildFragmentInTab(tab, f);
	}

	/**
	 * Maps tabs 0 to 3 to containers content_0 to content_3 with tags "tag0" to "tag3". Any other
	 * value shows nothing and raises no error.
	 */
	private void showChildFragmentInTab(int tab, Fragment f)
	{
		switch(tab){
		case 0:
			getHomeActivity().showChildFragment(f, "tag0", R.id.content_0);
			break;
		case 1:
			getHomeActivity().showChildFragment(f, "tag1", R.id.content_1);
			break;
		case 2: 
			getHomeActivity().showChildFragment(f, "tag2", R.id.content_2);
			break;
		case 3:
			getHomeActivity().showChildFragment(f, "tag3", R.id.content_3);
			break;
		}
	}
	/**
	 * Checkout in the given tab, with the cart, restaurant, address and user handed to the new
	 * screen.
	 */
	protected void goToCheckout(int tab, Cart cart, Restaurant restaurant, Address address, UserProfile user) 
	{
		Fragment f = CheckoutFragment.newInstance(tab, cart, restaurant, address, user);
		showChildFragmentInTab(tab, f);
	}
	
	protected void goToReplayOrder(int tab, Cart cart)
	{
		Fragment f = ReplayOrderFragment.newInstance(cart);
		showChildFragmentInTab(tab, f);
	}

	protected void goToMenuItemOptions(int tab, Address add, Restaurant r, MenuSection section, MenuItem item, Calendar date)
	{
		Fragment f = MenuItemsOptionsFragment.newInstance(tab, add, r, section, item, date);
		showChildFragmentInTab(tab, f);
	}

	protected void goToMenuItemOptions(int tab, Location loc, Restaurant r, MenuSection section, MenuItem item, Calendar date)
	{

		Fragment f = MenuItemsOptionsFragment.newInstance(tab, loc, r, section, item, date);
		showChildFragmentInTab(tab, f);
	}
	
	protected void goToMenuItemOptions(int tab, Restaurant r, MenuSection section, MenuItem item, Calendar date, Cart cart)
	{
		Fragment f = MenuItemsOptionsFragment.newInstance(tab, r, section, item, date, cart);
		showChildFragmentInTab(tab, f);
	}

	protected void goToMenuItemOptions(int tab,  MenuItem item, Cart c, CartItem cartItem)
	{
		Fragment f = MenuItemsOptionsFragment.newInstance(tab, item, c, cartItem);
		showChildFragmentInTab(tab, f);
	}

	protected void goToMenuItemOptionChoser(int tab, Restaurant restaurant, MenuSection menuSection, MenuItem menuItem, MenuOption mo, ItemOptionChoserCallback cback)
	{
		Fragment f = MenuItemsOptionsChoserFragment.newInstance(tab, restaurant, menuSection, menuItem, mo, cback);
		showChildFragmentInTab(tab, f);
	}

	protected void goToRegistry(int tab, boolean removeOnLoginSuccesfull)
	{
		Fragment f = RegisterFragment.newInstance(removeOnLoginSuccesfull);
		showChildFragmentInTab(tab, f);
	}

	protected void goToForgotPassword(int tab)
	{
		Fragment f = ForgotPassFragment.newInstance();
		showChildFragmentInTab(tab, f);
	}

	protected void goToSettings(int tab)
	{
		Fragment f = SettingsFragment.newInstance();
		showChildFragmentInTab(tab, f);
	}

	protected void goToOrders(int tab)
	{
		Fragment f = OrdersFragment.newInstance();
		showChildFragmentInTab(tab, f);
	}

	/**
	 * Checkout confirmation always opens in tab 2.
	 */
	protected void goToCheckoutConfirmation()
	{
		Fragment f = CheckoutConfirmationFragment.newInstance();
		showChildFragmentInTab(2, f);
	}
	
	/**
	 * Tab 3 is fixed both for the fragment's own tab value and for the container.
	 */
	protected void goToMealPeriod(VcsSite site, Calendar date, ArrayList<VcsInstance> vcsInstances, ArrayList<Restaurant> restos, GetCartsResponse carts)
	{
		Fragment f = MealPeriodFragment.newInstance(3, site, date, vcsInstances, carts, restos);
		showChildFragmentInTab(3, f);
	}
	
	protected void goToMealPeriod(int tab, VcsSite site, ArrayList<VcsInstance> vcsInstances, VcsInstanceResponse vcsInstanceResponse, GetCartsResponse cartsRes)
	{
		Fragment f = MealPeriodFragment.newInstance(tab, site, vcsInstances, vcsInstanceResponse, cartsRes);
		showChildFragmentInTab(tab, f);
	}

	protected void goToVcsStores(int tab, VcsSite site, VcsInstance vcsInstance, ArrayList<CartResto> restos,  Calendar date)
	{
		Fragment f = VcsStoresFragment.newInstance(tab, site, vcsInstance, restos, date);
		showChildFragmentInTab(tab, f);
	}
	
	/**
	 * Marks the field with the error text when it is empty and returns false. Whitespace-only
	 * input counts as filled.
	 */
	protected boolean validateField(EditText field, String fieldErrorMsg)
	{
		boolean valid = true;
		if(field.getText() == null || field.getText().toString() == null || field.getText().toString().length() == 0)
		{
			field.setError(fieldErrorMsg);
			valid = false;
		}
		
		return valid;
	}
	
	/**
	 * Signs out of Google and Facebook, then removes six session keys, including the access token
	 * and cart ids. Only after that is onLogout called on HomeActivity, so the activity runs with
	 * the keys already removed.
	 */
	protected void doLogout() 
	{
		GoogleAccountSignIn googleAccount = GoogleAccountSignIn.newInstance(getActivity());
		googleAccount.signOut();

		FacebookAccountSignIn fb = FacebookAccountSignIn.newInstance(getActivity());
		fb.signOut();
		
		SessionStore.removePreference(getActivity(), "accessToken");
		SessionStore.removePreference(getActivity(), "userId");
		SessionStore.removePreference(getActivity(), "id");
		SessionStore.removePreference(getActivity(), "cartId");
		SessionStore.removePreference(getActivity(), "cartServiceId");
		SessionStore.removePreference(getActivity(), "vcs_enabled");
		
		getHomeActivity().onLogout();

	}

	
	public String formatPrice(double value) {
		return AppUtils.formatPrice(value);
	}
	
	/**
	 * Null entries are skipped and cancel(true) may interrupt a running task. A failure while
	 * cancelling one task is logged and the loop goes on to the next.
	 */
	protected final void cancelWork(AsyncTask<?,?,?>... tasks) 
	{
		for (AsyncTask<?, ?, ?> asyncTask : tasks)
		{
			if(asyncTask != null )
			{
				try{
					asyncTask.cancel(true);
				}catch(Exception e) {
					Log.e(tag, "Failed to cancel job");
				}
			}
		}
	}

	/**
	 * Cancels all six field-held tasks. Tasks kept only in local variables, such as those from
	 * updateCart or doAddAddress, are not in this list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelWork(mTaskSearchRestos, mUpdateTask);
		cancelWork(mGetCartsTask, mTask, mVcsTask);

	}
	
	
	
	/**
	 * Any failure, such as a detached fragment or a view with no window, is logged and ignored.
	 */
	protected final void dismissKeyboard(View view)
	{
		try 
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		catch(Exception e) 
		{
			Log.w(tag, "Unable to close soft keyboard " + e.getMessage());
		}
	}
	
	/**
	 * Requests the soft keyboard for the view, logging and ignoring any failure.
	 */
	protected final void showKeyboard(View view)
	{
		try 
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
		catch(Exception e) 
		{
			Log.w(tag, "Unable to close soft keyboard " + e.getMessage());
		}
	}

	/**
	 * The item id goes to the action constructor, and the auth params are supplied at execute
	 * time. The task replaces mDeleteTask.
	 */
	protected void doDeleteItem(CartItem cartItem, final TaskCallback<Result> cback) 
	{
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		mDeleteTask = new ServiceTask(getActivity(), dialog, new RemoveItemFromCartAction(getActivity(), String.valueOf(cartItem.id)));
		mDeleteTask.setCallback(cback);
		
		ArrayList<ApiParam> params = setAuthParams();
		
		mDeleteTask.execute(params.toArray(new ApiParam[params.size()]));
	}
	
	
	
	/**
	 * Pairs each cart of the given VCS instance with its restaurant, keeping only carts whose
	 * auto-checkout falls on the selected day. Only DAY_OF_YEAR is compared, so the year plays no
	 * part. A cart whose restaurant is not found is still added, with a null restaurant.
	 */
	protected ArrayList<CartResto> findRestos(Calendar selectedDate, long vcsInstanceId, ArrayList<Cart> carts, ArrayList<Restaurant> restos)
	{
		ArrayList<CartResto> list = new ArrayList<CartResto>();
		Restaurant r = null;
		for (Cart c : carts) 
		{
			if(c.vcs_instance_id == vcsInstanceId)
			{ 
				Calendar autoCheckoutDate = AppUtils.convertUnixTimeStampToCalendar(c.auto_checkout_at);
				if(autoCheckoutDate.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR))
				{
					r = findRestoByServiceId(c.service_id, restos);
					list.add(new CartResto(c, r));
				}else{
						Log.v(tag, "Skipped item for another date");
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Compares against the restaurant id cast to int and returns the first match, or null if none
	 * matches.
	 */
	protected Restaurant findRestoByServiceId(int id, ArrayList<Restaurant> restos)
	{
		for (Restaurant restaurant : restos)
		{
			if(id == (int) restaurant.id)
			{
				return restaurant;
			}
		}
		
		return null;
	}
	
	/**
	 * Stores the last used address under three keys. Saving an address does not clear the stored
	 * latitude and longitude.
	 */
	protected void saveAddressToSessionPrefs(String address1, String zipLabel, String zipCode){
		SessionStore.savePreferenceValue(getActivity(), "lastAddressAdd1", address1);
		SessionStore.savePreferenceValue(getActivity(), "lastAddressLabel", zipLabel);
		SessionStore.savePreferenceValue(getActivity(), "lastAddressPC", zipCode);
	}
	
	/**
	 * Presence is decided by "lastAddressAdd1" alone. The returned address holds only the address
	 * line and the postal code's label and name.
	 */
	protected Address getLatestUsedAddresss(){
		Address address = null;
		if(SessionStore.isPreferenceSet(getActivity(), "lastAddressAdd1")){
			address = new Address();
			address.postal_code = new PostalCode();
			address.postal_code.label= SessionStore.getPreferenceValue(getActivity(), "lastAddressLabel");
			address.postal_code.name= SessionStore.getPreferenceValue(getActivity(), "lastAddressPC");
			address.address1= SessionStore.getPreferenceValue(getActivity(), "lastAddressAdd1");
		}
		return address;
	}
	
	/**
	 * Saving a location also removes the three address keys, so getLatestUsedAddresss returns null
	 * until an address is saved again.
	 */
	protected void saveLocationToSessionPrefs(double lat, double lon){
		SessionStore.setFloatPreferenceValue(getActivity(), "lat", (float)lat);
		SessionStore.setFloatPreferenceValue(getActivity(), "lon", (float)lon);
		SessionStore.removePreference(getActivity(), "lastAddressAdd1");
		SessionStore.removePreference(getActivity(), "lastAddressLabel");
		SessionStore.removePreference(getActivity(), "lastAddressPC");
	}
	
	protected float getLatestUsedLatitude(){
		return SessionStore.getFloatPreferenceValue(getActivity(), "lat");
	}
	protected float getLatestUsedLongitude(){
		return SessionStore.getFloatPreferenceValue(getActivity(), "lon");
	}
	

	/**
	 * The access token goes to the action constructor rather than into the param list. The same
	 * zip code is sent twice, as postal_code and zip_code, and username is sent as the alias.
	 */
	protected void doAddAddress(String username, String firstName, String lastName, String company, String address1,
			String address2, String zipCode, String phone, String commnets, final TaskCallback<Result> cback) {

		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ServiceTask mTask = new ServiceTask(getActivity(), dialog, new AddAddressAction(getActivity(),SessionStore.getPreferenceValue(getActivity(),"accessToken")));
		mTask.setCallback(cback);
		ApiParam address1Param = ApiParam.makeParam("address1", address1);
		ApiParam address2Param = ApiParam.makeParam("address2", address2);
		ApiParam firstNameParam = ApiParam.makeParam("first_name", firstName);
		ApiParam lastNameParam = ApiParam.makeParam("last_name", lastName);
		ApiParam companyParam = ApiParam.makeParam("company", company);
		ApiParam aliasParam = ApiParam.makeParam("alias", username);
		ApiParam postalCodeParam = ApiParam.makeParam("postal_code", zipCode);
		ApiParam zipCodeParam = ApiParam.makeParam("zip_code", zipCode);
		ApiParam phoneParam = ApiParam.makeParam("phone", phone);
		ApiParam commentsParam = ApiParam.makeParam("comments", commnets);

		mTask.execute(aliasParam, firstNameParam, lastNameParam, companyParam, address1Param, address2Param, postalCodeParam,
				zipCodeParam, phoneParam, commentsParam);

	}
	
	/**
	 * Attaches the restaurant to the cart first, then loads that restaurant's menu by menu_id. On
	 * success it looks up the cart item's menu item and opens its options screen in the same tab.
	 * If the item is not found it only logs. The task is kept in mTask.
	 */
	protected void doGetMenu(final int tab, Restaurant r, CartItem item, final Cart c)
	{

		c.setResto(r);
		final CartItem fitem = item;

		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		mTask = new ServiceTask(getActivity(), dialog, new MenuAction(getActivity(), String.valueOf(r.menu_id)));
		mTask.setCallback(new TaskCallback<Result>()
		{
			@Override
			public void fail(Context context, Throwable caught) 
			{
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result)
			{

				Log.i(tag, "Got the menu");

				MenuResult res = (MenuResult) result;

				List<MenuSection> sections = res.getSections();

				// Compares the numeric id as a string against item.getId(), e.g. id 42 matches an
				// item whose id is "42".
				MenuItem menuItem = findItemInSections(fitem.menu_item_id, sections);

				if(menuItem != null)
				{
					goToMenuItemOptions(tab, menuItem, c, fitem);
				}
				else
				{
					Log.e(tag, "Menu item not found on any of the menu sections");
				}
			}

			// Linear scan that skips sections with null or empty item lists and returns the first
			// match.
			private MenuItem findItemInSections(long menu_item_id, List<MenuSection> sections)
			{

				for(MenuSection menuSection : sections)
				{

					if(menuSection.getItems() != null && menuSection.getItems().size() > 0)
					{
						for(MenuItem item : menuSection.getItems())
						{

							if(String.valueOf(menu_item_id).equals(item.getId()))
							{
								return item;
							}

						}

					}

				}

				return null;
			}
		});

		ArrayList<ApiParam> params = setAuthParams();

		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);

		mTask.execute(paramsArray);
	}
	
	/**
	 * Same lookup as findRestoByServiceId but with a long id and no int cast; returns null when
	 * nothing matches.
	 */
	protected Restaurant findRestaurantById(long serviceId, ArrayList<Restaurant> services) 
	{
		for (Restaurant restaurant : services)
		{
			if(restaurant.id == serviceId)
			{
				return restaurant;
			}
		}
		return null;
	}
	
	/**
	 * The access token goes to the action constructor, and the eleven card and billing fields are
	 * sent as params in this order.
	 */
	protected void doAddCreditCard(String cardName, String cardType, String cardNumber, String firstName, String lastName,
			String expirationYear, String expirationMonth, String address1, String address2, String zipCode, String phone,
			final TaskCallback<Result> cback) {

		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ServiceTask mTask = new ServiceTask(getActivity(), dialog, new AddCreditCardAction(getActivity(), SessionStore.getPreferenceValue(getActivity(),"accessToken")));
		mTask.setCallback(cback);

		ApiParam typeParam = ApiParam.makeParam("type", cardType);
		ApiParam numberParam = ApiParam.makeParam("number", cardNumber);
		ApiParam expirationYearParam = ApiParam.makeParam("expiration_year", expirationYear);
		ApiParam expirationMonthParam = ApiParam.makeParam("expiration_month", expirationMonth);
		ApiParam aliasParam = ApiParam.makeParam("alias", cardName);
		ApiParam firstNameParam = ApiParam.makeParam("first_name", firstName);
		ApiParam lastNameParam = ApiParam.makeParam("last_name", lastName);
		ApiParam billingAddress1Param = ApiParam.makeParam("billing_address1", address1);
		ApiParam billingAddress2Param = ApiParam.makeParam("billing_address2", address2);
		ApiParam billingPostalCodeParam = ApiParam.makeParam("billing_postal_code", zipCode);
		ApiParam billingPhoneParam = ApiParam.makeParam("billing_phone", phone);

		mTask.execute(typeParam, numberParam, 
				expirationYearParam, expirationMonthParam, aliasParam, firstNameParam, lastNameParam,
				billingAddress1Param, billingAddress2Param, billingPostalCodeParam, billingPhoneParam);

	}
	
	/**
	 * Convenience overload with serial execution and a progress dialog.
	 */
	protected void doGetVcs(TaskCallback<Result> cback) {
		doGetVcs(cback, false, true);
	}
	
	protected void doGetVcs(TaskCallback<Result> cback, boolean runInParallel, boolean showDialog) 
	{
		// Nothing starts when the fragment is detached, and the callback is never invoked.
		if (getActivity() != null) 
		{
			WaiterProgressDialog dialog = null;
			if(showDialog)
			{
				dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
				dialog.setMessage("Loading");
			}

			String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
			mVcsTask = new ServiceTask(getActivity(), dialog, new GetVcsInstancesAction(getActivity(), aTkn));

			mVcsTask.setCallback(cback);
			if(runInParallel){
				// Null params make startMyTask pass an empty ServiceParam array instead.
				startMyTask(mVcsTask, null);
			}else{
				mVcsTask.execute();
			}

		}
	}
	
	/**
	 * Sends only oauth_token, not the setAuthParams trio, so a logged-out user sends a null token
	 * and no client credentials. The task replaces mTask.
	 */
	protected void doGetCreditCards(TaskCallback<Result> cback)
	{
		
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		mTask = new ServiceTask(getActivity(), dialog, new GetCreditCardsAction(getActivity()));
		mTask.setCallback(cback);
		ApiParam authTokenParam = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
		mTask.execute(authTokenParam);
	}	
	
	/**
	 * Same request shape as doGetCreditCards and also stored in mTask, so one of these two calls
	 * replaces the other's cancellable reference.
	 */
	protected void doGetCorporateAccounts(TaskCallback<Result> cback)
	{
		
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		mTask = new ServiceTask(getActivity(), dialog, new GetCorporateAccountsAction(getActivity()));
		mTask.setCallback(cback);
		ApiParam authTokenParam = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
		mTask.execute(authTokenParam);
	}	
	
	/**
	 * Always returns a new mutable list of three params in the order oauth_token, client_id,
	 * client_secret. When logged in, the token carries the stored value and the client fields are
	 * null; when logged out, the token is null and the client fields are filled. Callers append
	 * their own params to it.
	 */
	protected ArrayList<ApiParam> setAuthParams()
	{
		ArrayList<ApiParam> list = new ArrayList<ApiParam>();
		ApiParam tokenParam = null, clientIdParam = null, clientSecParam = null;
		String nullParam = null;

		if (AppUtils.isLoggedIn(getActivity()))
		{
			String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
			tokenParam = ApiParam.makeParam("oauth_token", aTkn);

			clientIdParam = ApiParam.makeParam("client_id", nullParam);
			clientSecParam = ApiParam.makeParam("client_secret", nullParam);
		}
		else
		{
			tokenParam = ApiParam.makeParam("oauth_token", nullParam);
			clientIdParam = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
			clientSecParam = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
		}

		list.add(tokenParam);
		list.add(clientIdParam);
		list.add(clientSecParam);
		
		return list;
	}
	
	/**
	 * Maps a failure message to an action, testing cases in order with the first match winning. It
	 * returns true only for the no-internet, expired-session and authorization cases. The dialog
	 * cases and the generic error toast return false, as does a null message.
	 */
	protected boolean onFail(Context context, Throwable caught)
	{
		String message = caught.getMessage();
		boolean actionTaken = false; 

		// A host-resolution failure opens the no-internet screen in the tab read from this
		// fragment's arguments.
		if("Unable to resolve host \"api.ordering.example\": No address associated with hostname".equals(message) ||
				message != null && message.contains("Unable to resolve host"))
		{
			Log.w(tag, "no internet");
			goToNoInternet(getTab()); 
			actionTaken = true;
		}
		else
			if(message != null && message.toLowerCase().contains("connection") && message.contains("refused"))
			{
				Log.w(tag, "no internet");
				goToNoInternet(getTab());
				actionTaken = true;

			} 
			else if(message != null && message.contains("bad client credentials"))
			{
				showToast(context, "Your session has expired.  Please log in again.");
				doLogout();
				actionTaken = true;
			} 
			else if(message != null && message.contains("Authorization Required"))
			{
				showToast(context, "The server encountered an error processing this request. Please wait a few minutes and "
						+ "try again, or contact support for assistance");
				actionTaken = true;
			} 
			else if (message != null && message.contains("Restaurant not available"))
			{
				showDialog(message);
			}
			else if (message != null && message.contains("AN UN-EXPIRED"))
			{
				showDialog(message);
			}
			else if(message != null)
			{
				showToast(context, "Error: "  + message);
			}
			else
				if(caught !=null && caught.getCause() != null)
				{
					Log.e(tag,  "Error: with a null message "  + caught.getCause().toString());
				} 
				else 
				{
					Log.e(tag,  "BaseFragment onFail: Caught a null exception" );
				}


		return actionTaken;
	}
	/**
	 * Shows only the text before the first ';'. For example, "Restaurant not available;x" displays
	 * "Restaurant not available". The empty Ok handler relies on the button's default dismissal.
	 */
	public void showDialog(String message)
	{
		String[] msg = message.split(";");
	
		Log.d(tag, "Here should have a dialog \n" +message);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Sorry!");
		builder.setMessage(msg[0]);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});  
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}
	/**
	 * Centers the toast on screen. A null message shows nothing, and any exception from the toast
	 * is logged and swallowed.
	 */
	public void showToast(Context ctx, String msg , int lenght){
		if(msg != null){
			
			try{
				Toast t = Toast.makeText(ctx, msg, lenght );
				t.setGravity(Gravity.CENTER, 0, 0);
				
				t.show();
				
			    
			}
			catch(Exception e)
			{
				Log.i(tag, "Caught an exception while showing toast " + e.getMessage());
		
			}
			
		}
	}
	
	/**
	 * Short-duration convenience overload.
	 */
	public void showToast(Context ctx, String msg ){
		
		if(msg != null){
			
			showToast(ctx, msg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Default null disables the analytics screen view in onStart; subclasses return a name to
	 * enable it.
	 */
	protected String getAnalyticsName() 
	{
		
		return null;
	}
	

	/**
	 * From Honeycomb on, the task runs on AsyncTask's thread-pool executor so it does not wait
	 * behind other tasks; below that, plain execute is used. Null params become an empty
	 * ServiceParam array in both paths.
	 */
	@SuppressLint("NewApi")
	public void startMyTask(ServiceTask asyncTask, ApiParam [] params) 
	{
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
	        if(params != null)
	        {
	            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	        }
	        else
	        {
	            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceParam[0]);
	        }
	    } 
	    else
	    {
	        if(params != null)
	        {
	            asyncTask.execute(params);
	        }
	        else
	        {
	            asyncTask.execute(new ServiceParam[0]);
	        }
	    }
	}

	/**
	 * Passed through goToAddNoteFragment to HomeActivity. The two overloads report a reorder
	 * either without context or for a specific menu item.
	 */
	public static interface OnReorderSelected{
		public void onReorderSelected();
		public void onReorderSelected(MenuItem menuItem);
	}
	
	
	

}
