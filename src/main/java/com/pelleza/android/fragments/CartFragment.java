/*
 * Shows the user's current cart as a screen tab: it loads the cart by the id saved in session
 * preferences, builds one row per cart item, and fills the fee, tax, promotion and balance lines
 * from the first cart in the response. reloadCart is the single entry to loading and runs from
 * onResume, from show and, when show came before an activity was attached, from onActivityCreated.
 * The last non-empty response is kept in mResponse, and the promotion, instructions, gratuity,
 * checkout, add-more and cancel handlers all read its first cart, so those actions rely on a load
 * having finished. Edit mode adds per-row delete controls. A checkout tap while logged out queues
 * a runnable that runs after the next successful load.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haarman.supertooltips.ToolTip;
import com.haarman.supertooltips.ToolTipRelativeLayout;
import com.haarman.supertooltips.ToolTipView;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Promotion;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.CancelCartAction;
import com.pelleza.android.services.actions.GetCartAction;
import com.pelleza.android.services.responses.GetCartResult;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class CartFragment extends BaseFragment implements Serializable {

	
	protected final String tag = this.getClass().getSimpleName();
	
	/**
	 * Latest cart response that had at least one item. An empty or failed load leaves the previous
	 * value in place, so it stays null until the first non-empty load.
	 */
	protected GetCartResult mResponse;

	private View rootView;

	private LinearLayout vCartEmptyContainer;
	private LinearLayout vCartContentContainer;
	/**
	 * Holds one inflated row per cart item followed by a fixed last child. Rows are always
	 * inserted before that child and removed up to it, and edit mode treats it as the
	 * add-more-items row.
	 */
	private LinearLayout vCartItemsContainer;
	private ToolTipView mRedToolTipView;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	/**
	 * Set together with requestLogIn when checkout is tapped while logged out. The next successful
	 * non-empty cart load posts it, and it clears requestLogIn when it runs.
	 */
	private Runnable mPostLoginRunnable;
	private ServiceTask mTask;
	private ServiceTask mCancelTask;	
	private ToolTipView mTooltipView;
	private ToolTip mSmallOrderTooltip;
	private ToolTipRelativeLayout mToolTipFrameLayoutSmallOrder;
	/**
	 * Cart id read from the cartId preference in reloadCart. doCancelCart sends it as a string.
	 */
	private Long mCartId;
	private boolean mEditMode = false;
	private boolean requestLogIn;
	/**
	 * Set when show runs before an activity is attached. onActivityCreated then runs the deferred
	 * reload, and reloadCart clears the flag.
	 */
	private boolean toggleReload =  false;

	public static CartFragment newInstance() {
		CartFragment f = new CartFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		// The tab argument is 2, the same number this fragment passes to each navigation call
		// below.
		args.putInt("tab", 2);

		f.setArguments(args);

		return f;
	}

	@Override
	protected String getActionBarTitle() {
		return "Cart";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_cart, container, false);
		this.rootView = view;

		vCartEmptyContainer = (LinearLayout) view
				.findViewById(R.id.cartEmptyCartContainer);

		vCartContentContainer = (LinearLayout) view
				.findViewById(R.id.cartContentContainer);

		vCartItemsContainer = (LinearLayout) view
				.findViewById(R.id.cartMenuItemsContainer);

		// Each listener points to this fragment's onClick, which switches on the view id. The
		// edit-mode add button is wired later, in toggleEditMode.
		view.findViewById(R.id.cartGratuityBtn).setOnClickListener(this);
		view.findViewById(R.id.cartCancelBtn).setOnClickListener(this);
		view.findViewById(R.id.cartBtnAddMoreItems).setOnClickListener(this);
		view.findViewById(R.id.menuItemPromotionCode).setOnClickListener(this);
		view.findViewById(R.id.menuItemSpecialInstructions).setOnClickListener(
				this);
		view.findViewById(R.id.cartCheckoutBtn).setOnClickListener(this);
		view.findViewById(R.id.driverSupTooltip).setOnClickListener(this);
		view.findViewById(R.id.smallOrderTooltip).setOnClickListener(this);
		view.findViewById(R.id.cartSmallOrderContainer).setOnClickListener(this);
		
		Log.d(tag,"onCreateView");
		return view;
	}

	private void doCancelCart() {

		// Depends on mCartId from reloadCart. The success path also needs mResponse to hold a
		// loaded cart, because the saved cart it removes is that response's first cart.
		WaiterProgressDialog dialog = new WaiterProgressDialog(this.getActivity(),
				R.style.CustomDialogTheme);

		mCancelTask = new ServiceTask(this.getActivity(), dialog, new CancelCartAction(
				this.getActivity(), String.valueOf(mCartId)));
		mCancelTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag,"Cart has been cancelled");

				// Clearing both preferences first makes the reloadCart below skip the load by id.
				// It falls to the empty-cart or cart-list branch, and then the first tab is
				// selected.
				SessionStore.removePreference(CartFragment.this.getActivity(),
						"cartId");

				SessionStore
						.removePreference(CartFragment.this.getActivity(),
								"cartServiceId");

				
				SessionStore.removeSavedCart(getActivity(), mResponse.updated.carts.get(0), AppUtils.getUserId(getActivity()));
				reloadCart();
				getHomeActivity().selectTab(0);
			}

		});

		// Only the auth parameters are added here; the cart id is passed inside the action.
		ArrayList<ApiParam> params = setAuthParams();

		ApiParam[] paramsArray = new ApiParam[params.size()];
		params.toArray(paramsArray);

		mCancelTask.execute(paramsArray);

	}

	private void doGetCartItem(long cartId) {

		WaiterProgressDialog dialog = new WaiterProgressDialog(this.getActivity(),
				R.style.CustomDialogTheme);


		this.mTask = new ServiceTask(this.getActivity(), dialog, new GetCartAction(
				this.getActivity(), String.valueOf(cartId)));
		this.mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				// onFail reports whether it already handled the error. Only an unhandled failure
				// falls back to the empty-cart view.
				boolean actionTaken = onFail(context, caught);
				if( !actionTaken ) {
					showEmptyCart();
				}
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag,"Got the cart items list");

				// Removes every row except the last child, so a reload never duplicates rows. For
				// example, with 3 item rows plus the fixed row the count is 4, and this removes 3
				// views starting at index 0.
				vCartItemsContainer.removeViews(0,
						vCartItemsContainer.getChildCount() - 1);

				GetCartResult res = (GetCartResult) result;

				// A null or empty item list shows the empty cart and leaves mResponse unchanged.
				if( res.updated.cartItems != null && res.updated.cartItems.size() > 0 ) {
					mResponse = res;
					// Posting to rootView runs the login follow-up on the UI thread after this
					// callback returns. It happens only once a cart with items has loaded.
					if( requestLogIn && mPostLoginRunnable != null ) {
						rootView.post(mPostLoginRunnable);
									//do post login
					}

					bindList(res.updated);

				} else {
					showEmptyCart();
				}
			}

		});
		ArrayList<ApiParam> params = setAuthParams();

		// The request adds include_items set to 1 on top of the auth parameters.
		ApiParam includeItemsParam = ApiParam.makeParam("include_items", 1);

		params.addAll(Arrays.asList(includeItemsParam));

		ApiParam[] paramsArray = new ApiParam[params.size()];
		params.toArray(paramsArray);

		this.mTask.execute(paramsArray);
	}
	
	@Override
	public void show() {
		super.show();
		//refresh cart 
		if(getActivity() != null){
			Log.i(tag,"CartFragment show");
			reloadCart();
		}else{
			toggleReload = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag,"CartFragment onResume()");
		// Each call starts a new request, so a tab switch that also resumes the fragment can start
		// two loads.
		reloadCart();
	}
	
	private void reloadCart(){
		// Any exception raised while starting the reload, such as views not yet inflated, is only
		// printed, so a failing reload leaves the screen as it was.
		try{
			Log.i(tag,"reloading cart");
			toggleReload = false;
			// There are three cases. A saved cartId loads that cart. No id and logged out shows
			// the empty cart. No id and logged in shows the empty cart and requests the user's
			// cart list.
			if (SessionStore.isPreferenceSet(getActivity(),
					"cartId")) {

				vCartEmptyContainer.setVisibility(View.GONE);
				vCartContentContainer.setVisibility(View.VISIBLE);

				mCartId = SessionStore.getLongPreferenceValue(getActivity(),
						"cartId");
				Log.d(tag, "reloading cart id>> " + mCartId);
				doGetCartItem(mCartId);
			} else  if(!AppUtils.isLoggedIn(getActivity())){
				showEmptyCart();
			}else{
				//No cartId, let's do cart list to see we have one.
				TaskCallback<Result> cback2 = new TaskCallback<Result>() {
						
						private GetCartsResponse mCartResult;

						@Override
						public void success(Context context, Result result) {

							Log.i(tag,"Got the cart items list");
							GetCartsResponse res = (GetCartsResponse) result;
							if(res.updated != null && res.updated.carts !=  null && res.updated.carts.size() > 0){
								// A non-empty list is stored only in this callback's own field.
								// The screen keeps the empty-cart view shown just before the
								// request.
								mCartResult = res;
							}
						}

						@Override
						public void fail(Context context, Throwable caught) {
							onFail(context, caught);
						}
					};
					showEmptyCart();
					getVcsCarts(getActivity(), false, cback2);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void showEmptyCart() {
		vCartEmptyContainer.setVisibility(View.VISIBLE);
		vCartContentContainer.setVisibility(View.GONE);

		// The action-bar Edit button is hidden while there is nothing to edit; bindList shows it
		// again.
		Button b = (Button) rootView.findViewById(R.id.actionbar_right_btn);
		b.setVisibility(View.GONE);
	}

	private void bindList(GetCartResult.GetCartItemUpdate updated) {

		LayoutInflater layoutInflater = getActivity()
				.getLayoutInflater();
		
		Button b = (Button) rootView.findViewById(R.id.actionbar_right_btn);
		b.setVisibility(View.VISIBLE);

		// Totals are built while rows are inflated. itemsQuantity sums quantities, and subtotal
		// adds each item's price as given, e.g. prices 4.50 and 3.00 give a subtotal of 7.50
		// whatever the quantities.
		int itemsQuantity = 0;
		double subtotal = 0;
		int j = 0;
		for (final CartItem i : updated.cartItems) {
			View optionView = layoutInflater.inflate(
					R.layout.lst_edit_menu_item, null);

			View itemView = optionView.findViewById(R.id.lstEditAddressItem);
			// The first row gets the top background and the rest get the middle one, so the rows
			// keep their grouped look.
			if( j == 0 ){
				itemView.setBackgroundResource(R.drawable.btn_menu_top);
			}else{
				itemView.setBackgroundResource(R.drawable.btn_menu_middle);
			}
			TextView itemName = (TextView) optionView
					.findViewById(R.id.menu_item_name);

			TextView menuItemPrice = (TextView) optionView
					.findViewById(R.id.menuItemPrice);

			TextView menuItemCounter = (TextView) optionView
					.findViewById(R.id.menuItemCounter);

			menuItemPrice.setText("$" + formatPrice (i.price));

			menuItemCounter.setText(String.valueOf(i.quantity));

			itemsQuantity += i.quantity;
			subtotal += i.price;

			TextView menuOptionDesc = (TextView) optionView
					.findViewById(R.id.menu_item_desc);

			// Items with option prices split the description at its first '('. "Burger (cheese,
			// bacon)" shows "Burger " as the name and "(cheese, bacon)" below it. Without a '('
			// the substring throws, the whole text goes to the option line, and the name keeps its
			// layout text.
			if (i.getOption_choice_prices() != null
					&& i.getOption_choice_prices().size() > 0) {

				menuOptionDesc.setVisibility(View.VISIBLE);
				try {
					String text = i.description.substring(i.description
							.indexOf('('));
					itemName.setText(i.description.substring(0,
							i.description.indexOf('(')));
					menuOptionDesc.setText(text);
				} catch (Exception e) {
					e.printStackTrace();
					String text = i.description;
					menuOptionDesc.setText(text);
				}

			} else {
				itemName.setText(i.description);
			}

			// toggleEditMode later reads this CartItem tag to delete the row's item.
			optionView.setTag(i);

			optionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(tag,"onCartItem Click");

					// Uses the first service and cart of the response
					int index = 0;
					// Opens the item with the first service and first cart of mResponse as it
					// stands when the row is tapped.
					CartFragment.this.doGetMenu(2,mResponse.updated.services.get(index), i, mResponse.updated.carts.get(index));
				}
			});

			// Inserting at childCount - 1 keeps the fixed last child at the end.
			vCartItemsContainer.addView(optionView,
					vCartItemsContainer.getChildCount() - 1);
			j++;
		}

		Log.d(tag,"setCartInfo");
		setCartInfo(updated, subtotal, itemsQuantity, updated.services);

	}

	/**
	 * Fills the summary lines from the first cart. Each fee row shows only when its amount is
	 * above zero. The promotion and balance rows depend on subtotal, which comes from bindList
	 * rather than from the cart.
	 */
	private void setCartInfo(GetCartResult.GetCartItemUpdate updated, double subtotal, int itemsQuantity,
			ArrayList<Restaurant> services) {
		// Only the first cart and, when present, the first promotion are used.
		Cart c = updated.carts.get(0);
		Promotion promotion = null;
		if( updated.promotions != null && updated.promotions.size() > 0 ) {
			promotion = updated.promotions.get(0);
		}
		
		// The cart's service decides the takeout handling below.
		final Restaurant r = findRestaurantById(c.service_id, services);

		TextView subtotalTv = (TextView) this.rootView
				.findViewById(R.id.cartSubTotalTv);

		TextView deliveryTv = (TextView) this.rootView
				.findViewById(R.id.cartDeliveryTv);

		TextView driverSupTv = (TextView) this.rootView
				.findViewById(R.id.cartDriverSupTv);

		TextView fuelSurchargeTv = (TextView) this.rootView
				.findViewById(R.id.cartFuelSurchargeTv);

		TextView taxTv = (TextView) this.rootView.findViewById(R.id.cartTaxTv);

		TextView cartGratuityTv = (TextView) this.rootView
				.findViewById(R.id.cartGratuityTv);

		TextView totalTv = (TextView) this.rootView
				.findViewById(R.id.cartTotalTv);
		
		TextView tvSmallOrder = (TextView) this.rootView
				.findViewById(R.id.cartSmallOrderTv);
		
		TextView tvDiscount = (TextView) this.rootView
				.findViewById(R.id.cartDiscountTv);
		
		TextView tvBalance = (TextView) this.rootView
				.findViewById(R.id.cartBalanceTv);
		
		
		View tax = this.rootView.findViewById(R.id.cartTaxContainer);
		View smallOrder = this.rootView.findViewById(R.id.cartSmallOrderContainer);
		View fuelSurcharge = this.rootView.findViewById(R.id.cartFuelSurcharge);
		View gratuityContainer = this.rootView
				.findViewById(R.id.cartGratuityBtn);

		View driverSupContainer = this.rootView
				.findViewById(R.id.cartDriverContainer);

		View deliveryContainer = this.rootView
				.findViewById(R.id.cartDelivery);
		
		View cartDiscount = this.rootView
				.findViewById(R.id.cartDiscount);
		
		View cartBalance = this.rootView
				.findViewById(R.id.cartBalance);
		RelativeLayout cartTotal = (RelativeLayout) rootView
				.findViewById(R.id.cartTotal);
		
		// Takeout hides delivery, driver support and the gratuity button. The delivery and
		// driver-support checks further down set those two containers again by amount, so only the
		// gratuity button keeps this rule.
		if (Service.ServiceType.takeout.toString().equals(
				r.service_type)) {
			deliveryContainer.setVisibility(View.GONE);
			driverSupContainer.setVisibility(View.GONE);
			gratuityContainer.setVisibility(View.GONE);
		} else {
			deliveryContainer.setVisibility(View.VISIBLE);
			driverSupContainer.setVisibility(View.VISIBLE);
			gratuityContainer.setVisibility(View.VISIBLE);
		}

		if (c.tax > 0) {
			tax.setVisibility(View.VISIBLE);
			taxTv.setText("$" + formatPrice(c.tax));
		} else {
			tax.setVisibility(View.GONE);
		}
		
		if (c.surcharge > 0) {
			smallOrder.setVisibility(View.VISIBLE);
			tvSmallOrder.setText("$" + formatPrice(c.surcharge));
		} else {
			smallOrder.setVisibility(View.GONE);
		}
		
		if (c.fuel_surcharge > 0) {
			fuelSurcharge.setVisibility(View.VISIBLE);
			fuelSurchargeTv.setText("$" +formatPrice(c.fuel_surcharge));
		} else {
			fuelSurcharge.setVisibility(View.GONE);
		}

		RelativeLayout specialInstr = (RelativeLayout) rootView
				.findViewById(R.id.menuItemSpecialInstructions);
		TextView specialInstrDesc = (TextView) specialInstr
				.findViewById(R.id.menuItemOptionSpecialInstructionsTextV);

		// Subtotal shows the sum from bindList, while the total below is the cart's own total
		// field.
		subtotalTv.setText("$" + formatPrice(subtotal));
		

		if (c.delivery > 0) {
			deliveryContainer.setVisibility(View.VISIBLE);
			deliveryTv.setText("$" + formatPrice(c.delivery));
		} else {
			deliveryContainer.setVisibility(View.GONE);
		}

		if (c.driver_support > 0) {
			driverSupContainer.setVisibility(View.VISIBLE);
			driverSupTv.setText("$" + formatPrice(c.driver_support));
		} else {

			driverSupContainer.setVisibility(View.GONE);
		}

		totalTv.setText("$" + formatPrice(c.total));

		TextView restoName = (TextView) this.rootView
				.findViewById(R.id.cartRestaurantName);
		// Shows the label up to its first comma, e.g. "Corner Deli, 5th Ave" gives "Corner Deli".
		// A label with no comma makes substring throw.
		restoName.setText(c.label.substring(0, c.label.indexOf(',')));

		// Either tip setting shows the computed tip. When both are zero the gratuity text is left
		// as it was.
		if (c.percentage_tip != 0) {
			cartGratuityTv.setText("$" + formatPrice(c.tip));
		} else if (c.fixed_tip != 0) {
			cartGratuityTv.setText("$" + formatPrice(c.tip));
		}

		if (c.food_comments != null) {
			specialInstrDesc.setText(c.food_comments);
			specialInstrDesc.setVisibility(View.VISIBLE);
		} else {
			specialInstrDesc.setVisibility(View.GONE);
		}
		
		//Populate promo code 
		if(c.isPromoCode() && promotion != null && subtotal >= (promotion.minimum_order)){
			Log.d(tag, "promo_ammount > 0 and minOrder "+c.minimum_order);
			cartTotal.setBackgroundResource(R.drawable.btn_menu_middle);
			cartDiscount.setVisibility(View.VISIBLE);
			tvDiscount.setText("$" + formatPrice(c.promo_amount));
		}
		// With the same minimum of 20 and a subtotal of 15, a visible discount and the balance are
		// hidden and quitPromotionCode is called for the cart. A discount row that is not visible
		// is left alone.
		if (promotion != null && subtotal < (promotion.minimum_order) && cartDiscount.getVisibility() == View.VISIBLE) {
			Log.d(tag, "hide disccount ammount");
			cartDiscount.setVisibility(View.GONE);
			cartDiscount.refreshDrawableState();
			cartBalance.setVisibility(View.GONE);
			cartBalance.refreshDrawableState();
			Log.d(tag, "promo < minOrder "+promotion.minimum_order);
			quitPromotionCode(c);
		}
		
		Log.d(tag, "BALANCE:"+c.balance);
		// Balance handling runs only when balance differs from total. This check compares subtotal
		// with the cart's minimum_order, not the promotion's.
		if(c.balance != c.total){
			Log.d(tag, "Balance distinct total: "+c.total + " c.isPromoCode() "+c.isPromoCode() +" subtotal "+subtotal+" min order "+c.minimum_order);
			if ( c.isPromoCode() && promotion != null && subtotal >=  (c.minimum_order) ) {
				cartTotal.setBackgroundResource(R.drawable.btn_menu_middle);
				cartBalance.setVisibility(View.VISIBLE);
				double balancePrice = 0;
				// A zero balance is replaced by total minus discount, e.g. a total of 30 and a
				// promo_amount of 5 show 25. Otherwise the cart's own balance is shown.
				if(c.balance == 0){
					balancePrice = c.total - c.promo_amount;
				}else{
					balancePrice = c.balance;
				}
				tvBalance.setText("$" + formatPrice(balancePrice));
			}else if( c.use_waiterbucks && c.use_waiterbucks_amount == 0 && c.balance == 0 ){
				cartBalance.setVisibility(View.GONE);
				cartBalance.refreshDrawableState();
			}
		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The action-bar button switches between edit and normal mode.
		case R.id.actionbar_right_btn:
			this.toggleEditMode((this.mEditMode) ? false : true);
			break;

		case R.id.cartBtnAddMoreItemsEdit:
			doAddMoreItemsToCart();
			break;

		case R.id.cartBtnAddMoreItems:
			doAddMoreItemsToCart();
			break;

		// This case and the next ones read mResponse's first cart, so they rely on a non-empty
		// load having set mResponse.
		case R.id.menuItemPromotionCode:
			Log.d(tag,"click in " + R.id.menuItemPromotionCode);
			this.goToPromotionCode(2, mResponse.updated.carts.get(0));

			break;
		case R.id.menuItemSpecialInstructions:
			this.goToSpecialInstructions(2, mResponse.updated.carts.get(0));

			break;
		case R.id.driverSupTooltip:
			this.addDriverSupportTooltip(v);
			break;
			
		case R.id.smallOrderTooltip:
			this.addSmallOrderTooltip(v);
			break;
		case R.id.cartGratuityBtn:
			this.goToGratuity(mResponse.updated.carts.get(0));
			break;

		case R.id.cartCancelBtn:

			// The cart is cancelled only after the user confirms.
			showConfimationDialog(this.getActivity(), "Message",
					"Are you sure you want to cancel this cart?",
					new ConfirmationCallback() {

						@Override
						public void onConfirm() {
							doCancelCart();
						}
					});

			break;

		case R.id.cartCheckoutBtn:

			if (AppUtils.isLoggedIn(this.getActivity())) {
				
				// The checkout restaurant is the first service. Its analytics name is copied from
				// the first entry of the separate restaurants list.
				Restaurant restaurant = mResponse.updated.services.get(0);
				
				// The analytics name comes from the restaurants list
				restaurant.analyticsName = this.mResponse.updated.restaurants.get(0).name;
				Log.i(tag, "The restaurant analytics code is: " + restaurant.analyticsName);
				
				// Checkout is blocked when the cart's food amount is under the restaurant's
				// minimum. For example, food of 8 against a minimum of 10 shows a message with the
				// minimum instead.
				if (mResponse.updated.carts.get(0).food < (restaurant.minimum_order)) {
					String msg = "The minimum order amount is $" + formatPrice(restaurant.minimum_order);

					showMessageDialog(this.getActivity(), "Message", msg);
				} else {
					this.goToCheckout(2,
							mResponse.updated.carts.get(0), restaurant, getLatestUsedAddresss(), null);
				}
			} else {
				
				// When logged out, the runnable is kept until after login. onResume then reloads
				// the cart and the success callback posts it. It reads the latest address if login
				// succeeded, and it clears requestLogIn either way.
				requestLogIn = true;
				mPostLoginRunnable = new Runnable() {					
					@Override
					public void run() {
						//now log in, requestLogIn was true
						if( AppUtils.isLoggedIn(getActivity()) ) {
							getLatestUsedAddresss();
						}
						requestLogIn = false;
					}
				};
				goToLogin(2);
			}

			break;

		default:
			// Ids not handled here go to the base class.
			super.onClick(v);
		}
	}

	/**
	 * Relies on mResponse. The restaurant is found by the cart's service_id and given the cart's
	 * next_available before navigation.
	 */
	private void doAddMoreItemsToCart() {
		// go to resto details screen
		Cart cart = mResponse.updated.carts.get(0);

		long serviceId = cart.service_id;
		Restaurant r = findRestaurantById(serviceId,
				mResponse.updated.services);

		r.next_available = cart.next_available;

		Address add = getLatestUsedAddresss();
		// A saved address is preferred. Otherwise the latest used latitude and longitude are
		// wrapped in a Location, so the same navigation call can take coordinates.
		if (add != null) {
			goToRestaurant(2, r, add, null);
		} else {
			//coordinates as location object
			Location location = new Location("eats.example");
			location.setLatitude(getLatestUsedLatitude());
			location.setLongitude(getLatestUsedLongitude());
			goToRestaurant(2, r, location, null);
		}
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Edit";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// have a tooltip above its actual parent
		mToolTipFrameLayout = (ToolTipRelativeLayout) rootView
				.findViewById(R.id.activity_main_tooltipframelayout);
		
		// Both tooltip containers are looked up here, so this must have run before a tooltip icon
		// is tapped.
		mToolTipFrameLayoutSmallOrder = (ToolTipRelativeLayout) rootView
				.findViewById(R.id.activity_main_tooltipframelayout_smallorder);
		
		Log.d(tag, "onActivityCreated toggleReload "+toggleReload);
		// Runs the reload that show deferred when it was called before an activity existed.
		if(toggleReload){
			reloadCart();
		}
	}

	/**
	 * Both branches walk every child of the items container. The last child is the add-more row;
	 * every other child is an item row tagged with its CartItem in bindList.
	 */
	private void toggleEditMode(boolean enable) {

		if (enable) {
			this.mEditMode = true;

			for (int i = 0; i < vCartItemsContainer.getChildCount(); i++) {

				View item = vCartItemsContainer.getChildAt(i);

				if (i == vCartItemsContainer.getChildCount() - 1) {
					// last
					View addBtn = item
							.findViewById(R.id.cartBtnAddMoreItemsEdit);

					addBtn.setVisibility(View.VISIBLE);

					// Wired here rather than in onCreateView, because this button is visible only
					// in edit mode.
					addBtn.setOnClickListener(this);
				} else {
					View delete = item
							.findViewById(R.id.addressesBtnDelete);

					delete.setVisibility(View.VISIBLE);
					// Copies the row's CartItem onto the delete icon as well.
					delete.setTag(item.getTag());

					final View deleteFull = item
							.findViewById(R.id.addressBtnDeleteFull);

					// The full delete button sends the row's item to doDeleteItem. On success,
					// edit mode is turned off before the reload rebuilds the rows.
					deleteFull.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							TaskCallback<Result> cback = new TaskCallback<Result>() {

								@Override
								public void success(Context context,
										Result result) {
									Log.i(tag,"Cart has been updated");
									
									toggleEditMode(false);

									reloadCart();
								}

								@Override
								public void fail(Context context, Throwable caught) {
									onFail(context, caught);

								}
							};
							doDeleteItem((CartItem) item.getTag(), cback);

						}
					});

					// The small delete icon toggles the full delete button, rotating the icon and
					// sliding the button in or out. isShown decides the direction.
					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!deleteFull.isShown()) {
								deleteFull.setVisibility(View.VISIBLE);
								delete.startAnimation(AnimationUtils
										.loadAnimation(CartFragment.this
												.getActivity(),
												R.anim.rotate_90));

								deleteFull.startAnimation(AnimationUtils
										.loadAnimation(CartFragment.this
												.getActivity(),
												R.anim.slide_in_left));

							} else {
								deleteFull.setVisibility(View.GONE);
								delete.startAnimation(AnimationUtils
										.loadAnimation(CartFragment.this
												.getActivity(),
												R.anim.rotate_back));

								deleteFull.startAnimation(AnimationUtils
										.loadAnimation(CartFragment.this
												.getActivity(),
												android.R.anim.slide_out_right));
							}
						}
					});
				}
			}
			((Button) rootView.findViewById(R.id.actionbar_right_btn))
					.setText("Done");		
		} else {
			// Leaving edit mode hides every delete control and the add button. Their listeners
			// stay attached, but the views are gone.
			this.mEditMode = false;

			for (int i = 0; i < vCartItemsContainer.getChildCount(); i++) {

				View item = vCartItemsContainer.getChildAt(i);

				if (i == vCartItemsContainer.getChildCount() - 1) {
					// last
					View addBtn = item
							.findViewById(R.id.cartBtnAddMoreItemsEdit);

					addBtn.setVisibility(View.GONE);
				} else {
					View delete = item
							.findViewById(R.id.addressesBtnDelete);

					final View deleteFull = item
							.findViewById(R.id.addressBtnDeleteFull);

					delete.setVisibility(View.GONE);
					deleteFull.setVisibility(View.GONE);
					delete.setTag(item.getTag());
				}
			}
			((Button) rootView.findViewById(R.id.actionbar_right_btn))
					.setText("Edit");

		}
	}

	/**
	 * The first tap creates the tooltip with a click-to-dismiss listener. Later taps remove it
	 * when the container has a child, and show a fresh one when the container is empty. That fresh
	 * one gets no dismiss listener, so the icon itself toggles it.
	 */
	private void addDriverSupportTooltip(View v) {

		final ToolTip tooltip = new ToolTip()
				.withText(
						"While not a tip per se, Driver Support charges are pooled and used to pay our drivers base wages and mileage as they use their own vehicles. Driver Gratuity may be optionally added, and is in no way required, but goes directly to your Driver, and is always appreciated")
				.withColor(
						CartFragment.this.getResources().getColor(
								R.color.white)).withShadow(true);

		if (mRedToolTipView == null) {
			// have a tooltip above its actual parent
			mRedToolTipView = mToolTipFrameLayout.showToolTipForView(tooltip,
					v);
			ToolTipView.OnToolTipViewClickedListener dismissLtnr = new ToolTipView.OnToolTipViewClickedListener() {

				@Override
				public void onToolTipViewClicked(ToolTipView toolTipView) {
					toolTipView.remove();

				}
			};
			mRedToolTipView.setOnToolTipViewClickedListener(dismissLtnr);

		} else if (mToolTipFrameLayout.getChildCount() > 0) {
			mRedToolTipView.remove();
		} else { // show if you are toggling tooltips
			mRedToolTipView = mToolTipFrameLayout.showToolTipForView(tooltip,
					v);
		}

	}


	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		
		//if work is still running, cancel it
		this.cancelWork(mTask);
		this.cancelWork(mCancelTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Same toggle as the driver-support tooltip, but the ToolTip is built once on the first tap
	 * and reused for later showings.
	 */
	private void addSmallOrderTooltip(View v) {

		if( mTooltipView == null ) {
			 mSmallOrderTooltip = new ToolTip()
					.withText(
							"Example Eats allows you to order below our normal minimum order size by accessing a small order surcharge. This charge will diminish/disappear as you apprach/exceed our minimum order size.")
					.withColor( CartFragment.this.getResources().getColor(
									R.color.white)).withShadow(true);
	
			
				// have a tooltip above its actual parent
				mTooltipView = mToolTipFrameLayoutSmallOrder.showToolTipForView(mSmallOrderTooltip,v);
				ToolTipView.OnToolTipViewClickedListener dismissLtnr = new ToolTipView.OnToolTipViewClickedListener() {
	
					@Override
					public void onToolTipViewClicked(ToolTipView toolTipView) {
						toolTipView.remove();
	
					}
				};
				mTooltipView.setOnToolTipViewClickedListener(dismissLtnr);

			} else if (mToolTipFrameLayoutSmallOrder.getChildCount() > 0) {
				mTooltipView.remove();
			} else { // show if you are toggling tooltips
				mTooltipView = mToolTipFrameLayoutSmallOrder.showToolTipForView(mSmallOrderTooltip,
						v);
			}
			
	}

	@Override
	protected String getAnalyticsName() {
		return "Cart Screen";
	}

}
