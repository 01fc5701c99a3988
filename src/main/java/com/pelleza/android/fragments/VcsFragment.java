/*
 * Lists the user's VCS carts in sections grouped by site and delivery day. doGetData starts two
 * requests, one for carts and one for VCS instances and sites, and whichever answer completes the
 * pair calls initList. initList sorts and groups the carts and installs the adapters. Tapping a
 * section opens the meal period for that site and day unless its first cart is past auto checkout.
 * Selecting a cart item opens the restaurant's menu, and deleting one reloads everything.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.ToastUtils;
import com.tenda.android.R;
import com.pelleza.android.adapters.SectionListAdapter;
import com.pelleza.android.adapters.VcsAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.SectionListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class VcsFragment extends BaseFragment implements View.OnClickListener {

	private String tag = getClass().getSimpleName();
	private ListView menuList;
	private LayoutInflater inflater;
	private ServiceTask mTask;
	/**
	 * Mirrors the adapter's edit state and the Edit/Done label, and only the right button toggles
	 * it.
	 */
	private boolean mEditMode = false;
	protected GetCartsResponse mCartResult;
	protected VcsInstanceResponse mResponse;
	private VcsAdapter mAdapter;
	/**
	 * Set when show() runs before the fragment has an activity. onActivityCreated then does the
	 * load, and doGetData clears the flag.
	 */
	private boolean toggleReload = false;

	public static VcsFragment newInstance() {
		Bundle args = new Bundle();
		VcsFragment f = new VcsFragment();
		args.putInt("tab", 3);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fgmt_vcs, container, false);
		view.findViewById(R.id.actionbar_right_btn).setOnClickListener(this);
		menuList = (ListView) view.findViewById(R.id.menuListView);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (toggleReload) {
			doGetData();
		}
	}
	
	@Override
	public void show() {
		super.show();
		if (this.getActivity() != null) {
			// Errors while starting the load are logged and swallowed so that show() still
			// completes.
			try {
				doGetData();
			} catch (Exception e) {
				Log.w(tag, "Error when trying to get data on, onShow");
			}
		} else {
			toggleReload =  true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void doGetData() {
		// Cleared first so that a later onActivityCreated does not repeat this load.
		toggleReload = false;
		TaskCallback<Result> cback2 = new TaskCallback<Result>() {
			public void fail(Context context, Throwable caught) {
				VcsFragment.this.onFail(context, caught);
			}
			public void success(Context context, Result result) {
				Log.i(tag, "Got the cart items list");
				GetCartsResponse res = (GetCartsResponse) result;
				// Whichever response arrives second builds the list, since each callback stores
				// its own result and checks the other. An empty result replaces the earlier one,
				// so the last cart deleted leaves the list; a null result leaves it in place.
				if (res.updated != null && res.updated.carts != null) {
					mCartResult = res;
					if (mResponse != null) {
						initList(mResponse);
					} else {
						Log.i(tag, "VCS response not ready yet. Waiting...");
					}
				} else {
					Log.e(tag, "Got a null carts response");
				}
			}
		};
		// Both requests start together without waiting for each other, so the order they come back
		// in is not fixed.
		getVcsCarts(this.getActivity(), true, cback2, true, true);
		
		TaskCallback<Result> cback = new TaskCallback<Result>() {
			public void fail(Context context, Throwable caught) {
				VcsFragment.this.onFail(context, caught);
			}
			public void success(Context context, Result result) {
				VcsInstanceResponse res = (VcsInstanceResponse) result;
				Log.i(tag, "Got the user response: " + res.toString());
				// A null or empty result list keeps the previous mResponse, and only a non-empty
				// one can trigger building the list.
				if (res.results != null && res.results.size() > 0) {
					mResponse = res;
					if (mCartResult != null) {
						initList(mResponse);
					} else {
						Log.i(tag, "Cart response not ready yet. Waiting...");
					}
				} else {
					Log.e(tag, "Got a null vcs response");
				}
			}
			
		};
		doGetVcs(cback, true, true);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.actionbar_right_btn:
			// There is nothing to edit until initList has built the list.
			if (mAdapter != null) toggleEditMode(!mEditMode);
			break;
		 default:
			 super.onClick(v);
			 break;
		}
	}
	
	private void toggleEditMode(boolean enable) {
		if (enable) {
			mEditMode  = true;
			mAdapter.setEditMode(enable);
			// Invalidating makes the list rebuild its rows with the new edit state.
			mAdapter.notifyDataSetInvalidated();
			((Button) getView().findViewById(R.id.actionbar_right_btn)).setText("Done");
		} else {
			mEditMode  = false;
			mAdapter.setEditMode(enable);
			mAdapter.notifyDataSetInvalidated();
			((Button) getView().findViewById(R.id.actionbar_right_btn)).setText("Edit");
		}
	}
	
	private void initList(final VcsInstanceResponse res) {
		// Only the VCS data is checked here, because both callers call initList only after
		// mCartResult has been set.
		if (res.updated == null || res.updated.vcsInstances.size() == 0) {
			ToastUtils.showToast(getActivity(), "There aren't any items");
			return;
		}
		
		LinkedHashMap<Integer, ArrayList<Cart>> dayCartsMap = new LinkedHashMap<Integer, ArrayList<Cart>>();
		ArrayList<Integer> daysAdded = new ArrayList<Integer>();
		// Orders carts by delivery_requested_at, earliest first. Equal stamps return 0, and since
		// Collections.sort is stable, such carts keep their order.
		Comparator<? super Cart> comp = new Comparator<Cart>() {

			public int compare(Cart lhs, Cart rhs) {
				if (lhs.delivery_requested_at == rhs.delivery_requested_at) {
					return 0;
				}
				return lhs.delivery_requested_at < rhs.delivery_requested_at ? -1 : 1;
			}
			
		};
		// Sorts the response's own list in place, so the new order stays in mCartResult.
		Collections.sort(mCartResult.updated.carts, comp );
		for (final Cart c : mCartResult.updated.carts) {
			// Only carts with at least one item get their items and VCS instance attached, but
			// empty carts are still grouped by day below.
			ArrayList<CartItem> cartItems = cartHasItems(c);
			if (cartItems.size() > 0) {
				c.setCartItems(cartItems);
				c.setVcsInstance(AppUtils.findVcsInstance(c.vcs_instance_id, mResponse.updated.vcsInstances));
			}
			
	    	// Carts are bucketed by day of year. Because the list is sorted and the map is a
	    	// LinkedHashMap, days come out in delivery order: carts on days 40, 40 and 41 give key
	    	// 40 with two carts, then key 41 with one.
	    	final Calendar calendar = AppUtils.convertUnixTimeStampToCalendar(c.delivery_requested_at);
			final int cartDay = calendar.get(Calendar.DAY_OF_YEAR);
			if (!daysAdded.contains(cartDay)) {
				final ArrayList<Cart> list = new ArrayList<Cart>();
				dayCartsMap.put(cartDay, list);
				daysAdded.add(cartDay);
				dayCartsMap.get(cartDay).add(c);
			} else {
				dayCartsMap.get(cartDay).add(c);
			}
		}	
		
		final ArrayList<SectionListItem> items = new ArrayList<SectionListItem>();
		// Sites form the outer loop, so sections run site by site and, within a site, day by day.
		// For sites A and B with days 10 and 11, the order is A/10, A/11, B/10, B/11, minus any
		// section with no carts.
		for (final VcsSite site : res.updated.vcsSites) {
			for(final Integer day : dayCartsMap.keySet()) {
				// for each day, we create a section. we first separate the carts in vcs
				ArrayList<Cart> carts = dayCartsMap.get(day);
				final ArrayList<Cart> cartsForVcsSite = new ArrayList<Cart>();
				for (Cart c : carts) {
					// A cart belongs to this site when its VCS instance's vcs_site_id equals the
					// site id, so a cart with no matching instance lands in no section.
					VcsInstance vi = AppUtils.findVcsInstance(c.vcs_instance_id, mResponse.updated.vcsInstances);
					if (vi != null  && vi.vcs_site_id == site.id) {
						cartsForVcsSite.add(c);
					}
				}
				if (cartsForVcsSite.size() > 0) {
					// Each section holds one site's carts for one day and is labelled with the
					// site name, which findVcsSiteByName later uses to get the site back.
					items.add(new SectionListItem(cartsForVcsSite, site.name));
				} else {
					Log.v(tag, "Not adding " + site.name + " because there are no carts");
				}
			
			}
		}
	
		final VcsAdapter.CartItemSelected cback = new VcsAdapter.CartItemSelected() {
			
			public void onCartItemSelected(Cart c, CartItem ci) {
				// we have to find the restaurant and take it to the cart item
				Restaurant r = findRestaurantById(c.service_id, mCartResult.updated.services);
				if (r != null) {
					doGetMenu(3, r, ci, c);
				} else {
					Log.w(tag, "There was an error gettting the restaurant");
				}	
			}

			@Override
			public void onCartItemDeleted(Cart cart, CartItem item) {
				TaskCallback<Result> deleteCback = new TaskCallback<Result>() {

					public void success(Context context, Result result) {
						// Reloads both requests, and the list is rebuilt once both have answered.
						doGetData();
					}

					@Override
					public void fail(Context context, Throwable caught) {
						VcsFragment.this.onFail(context, caught);
					}
					
				};
				doDeleteItem(item, deleteCback);		
			}
		};
		mAdapter = new VcsAdapter(this.getActivity(), items, cback);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is used as an index into items, and any value not below its size is only
				// logged.
				if (id < items.size()) {
					final SectionListItem i = items.get((int) id);
					Log.i(tag, "Clicked on vcsSite with pos " + position + " section " + i.section);
					final VcsSite site = findVcsSiteByName(i.section, res);
					// Only the section's first cart is checked. Since the carts were sorted and
					// filtered in order, it is the earliest delivery for that site and day.
					final Cart c = ((ArrayList<Cart>) i.item).get(0);
					
					// do this only if it hasn't passed the auto checkout time for that cart
					final Calendar now = Calendar.getInstance();
					final Calendar autoCheckOutTime = AppUtils.convertUnixTimeStampToCalendar(c.auto_checkout_at);
					// Navigation happens only while now is before that cart's auto_checkout_at;
					// after that the tap is logged and ignored.
					if (now.before(autoCheckOutTime)) {
						final Calendar date = AppUtils.convertUnixTimeStampToCalendar(c.delivery_requested_at);
						if (site != null) {
							goToMealPeriod(site, date, res.updated.vcsInstances, mCartResult.updated.services, mCartResult);
						} else {
							Log.w(tag, "Vcs site is null");
						}
					} else {
						Log.w(tag, "This day is already passed auto checkout");
					}
					
				} else {
					Log.d(tag, "Click on an invalid item.");
				}
			}
		});
		SectionListAdapter sa = new SectionListAdapter(inflater, mAdapter);
		menuList.setAdapter(sa);
		
		try {
			// Posted so that it runs after the new adapter is attached, and the list ends with
			// position 0 selected.
			menuList.post(new Runnable() {
	            @Override
	            public void run() {
	            	menuList.setSelection(1);
	            	menuList.setSelection(0);
	            }
	        });
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		}
	}
	
	private ArrayList<CartItem> cartHasItems(Cart c) {
		final ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
		// Returns an empty list when there is no cart response or no items, and otherwise matches
		// items whose cart_id equals the cart's id.
		if (mCartResult != null && mCartResult.updated != null && mCartResult.updated.cartItems != null && mCartResult.updated.cartItems.size() > 0) {
			for(CartItem ci : mCartResult.updated.cartItems) {
				if (ci.cart_id == c.id) cartItems.add(ci);
			}
		}
		return cartItems;
	}
	
	private VcsSite findVcsSiteByName(String item, VcsInstanceResponse res) {
		for (VcsSite site : res.updated.vcsSites) {
			// Null-safe comparison, so a null section name matches only a site whose name is also
			// null.
			if (item == null ? site.name == null : item.equals(site.name)) {
				return site;
			}
		}
		Log.w(tag, "Didn't find the site in question " + item);
		return null;
	}
	
	protected String getActionBarTitle() {
		return "VCS Cart(s)";
	}

	protected boolean hasActionBar() {
		return true;
	}
	
	protected String getActionBarRightBtnText() {
		return "Edit";
	}
	
	/**
	 * Presets the VCS response so that a cart response arriving first can call initList right
	 * away.
	 */
	public void setResponse(VcsInstanceResponse res) {
		mResponse = res;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelWork(mTask);
	}

	protected String getAnalyticsName() {
		return "VCS Cart Screen";
	}
}
