/*
 * Shows the user's carts as a paged, sortable and searchable list, each cart joined with its
 * restaurant data from the server response. onActivityCreated sets up the row image loader and
 * requests page 1. The fetchCarts success callback builds the list through initList for page 1 and
 * appends through bindList for later pages, while the scroll listener asks for the next page once
 * the last row is visible. mPage, mLoadingMoreDisabled, mTask and vListFooter are shared by all of
 * these. Every new search, sort or cleared query resets the page to 1, clears the loading flag and
 * removes the footer before fetching.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.adapters.OrdersAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetCartsAction;
import com.pelleza.android.services.actions.RestaurantFavoriteAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.wrappers.CartItemUpdate;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrdersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Serializable {

	/**
	 * Sent as the per_page parameter on every carts request.
	 */
	public static final int RESULT_PER_PAGE = 400;
	/**
	 * The chosen constant's name is sent as the sort parameter, but fetchCarts only ever picks
	 * time, name or favorites.
	 */
	public enum Sorting {
		cuisine_type,
		name,
		popularity,
		time,
		favorites
	}
	
    private String tag = getClass().getSimpleName();
    protected boolean requestLogIn = false;
    protected Runnable mPostLoginRunnable;
    /**
     * Holds the latest response that had carts; the sort buttons clear its lists before
     * refetching.
     */
    protected GetCartsResponse mCartResult;
	
	private ImageFetcher mWorkerRestoItems;
	
	private Button vBtnCuisine;
	private Button vBtnFavorites;
	private Button vBtnOrderAZ;
	private ListView vRestosList;
	private View vNoResultsView;
	private View vListFooter;
	private EditText vSearchView;
	private OrdersAdapter vRestaurantsAdapter;
	
	/**
	 * True while a request is in flight or once the last page has arrived; it gates both
	 * fetchCarts and the scroll listener.
	 */
	private boolean mLoadingMoreDisabled;
	/**
	 * One-based number of the last page requested; the scroll listener increments it before each
	 * paged fetch.
	 */
	private int mPage;
	/**
	 * The current carts request, cancelled before a new one starts and when the view or fragment
	 * is destroyed.
	 */
	private ServiceTask mTask;

	public static OrdersFragment newInstance() {

		OrdersFragment f = new OrdersFragment();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected String getActionBarTitle() {
		return "";
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paging starts fresh for each new fragment instance.
		mLoadingMoreDisabled = false;
		mPage = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fgmt_orders, container, false);

		vRestosList = (ListView) v.findViewById(R.id.restos_list);
		vBtnCuisine = (Button) v.findViewById(R.id.actionbar_cuisine);
		vBtnOrderAZ = (Button) v.findViewById(R.id.actionbar_orderaz);
		vBtnFavorites = (Button) v.findViewById(R.id.actionbar_favorites);
		vNoResultsView = v.findViewById(R.id.ordersNoResults);
		vSearchView = (EditText) v.findViewById(R.id.restosSearch);
		
		// Only the cancel-search button is wired here; the other listeners are attached in
		// onActivityCreated.
		v.findViewById(R.id.restosCancelSearchBtn).setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		int mImgRestoWidth = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
        int mImgRestoHeight = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);
        // Row images are decoded to the row image size and cached under the "restos" cache name.
        mWorkerRestoItems = new ImageFetcher(getActivity(), mImgRestoWidth, mImgRestoHeight);
        mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
        mWorkerRestoItems.setImageFadeIn(true);
        
		vRestosList.setOnItemClickListener(this);
		vBtnCuisine.setOnClickListener(this);
		vBtnOrderAZ.setOnClickListener(this);
		vBtnFavorites.setOnClickListener(this);
		// Cuisine starts selected, so the first fetch sorts by time.
		vBtnCuisine.setSelected(true);
		mLoadingMoreDisabled = false;
		mPage = 1;
		fetchCarts(mPage);
	}

	/**
	 * Builds the list from the page-1 response: it joins carts to restaurants, adds a fresh
	 * footer, creates the adapter and wires the search field.
	 */
	public void initList(CartItemUpdate updated, ArrayList<Integer> results) {

		ArrayList<Cart> cartList = setRestaurantsToCarts(updated, results);
		
		Log.i(tag, "Initing list with " + cartList.size() + " elements");
		// Add a footer to the list through which views can be added and still scroll with the list items.
		vListFooter = getActivity().getLayoutInflater().inflate(R.layout.resto_list_bottom, null);
		if (vRestosList != null) {
			vRestosList.addFooterView(vListFooter);
		}

		OrdersAdapter.CartListListener listenr = new OrdersAdapter.CartListListener() {
			@Override
			public void onFavoriteChanged(Cart item, int pos, boolean favoriteOn) {
				
				// Favorite toggles reach the server only for a logged-in user; otherwise they are
				// ignored here.
				if (AppUtils.isLoggedIn(getActivity())) {
					doFavoriteRestaurant(item, favoriteOn, pos);
				}
			}
		};
		
		vRestaurantsAdapter = new OrdersAdapter(getActivity(), cartList, mWorkerRestoItems,
				listenr);
		vRestosList.setAdapter(vRestaurantsAdapter);
		// The scroll listener is attached only after the adapter exists, so paging cannot start
		// before the first page is shown.
		vRestosList.setOnScrollListener(mOnScrollListener);
		
		vSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean result = false;
				
				switch (actionId) {
				// The search key restarts from page 1, and fetchCarts reads the current field text
				// as the query.
				case EditorInfo.IME_ACTION_SEARCH:
					dismissKeyboard(v);
					// initList adds a fresh footer for the new first page.
					vRestosList.removeFooterView(vListFooter);
					mPage = 1;
					mLoadingMoreDisabled = false;
					fetchCarts(mPage);
					result = true;
					break;
				}
				
				return result;
			}
		});
		
		vSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// The cancel button stays visible while the field has focus or still holds text.
				if (hasFocus) {
					getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.VISIBLE);
				} else {
					if (vSearchView.getText().toString() != null && vSearchView.getText().toString().length() > 0) {
						getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.VISIBLE);
					} else {
						getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.GONE);
					}
				}
				
			}
		});

	}
	
	/**
	 * Given the results of the carts request it will add the restaurants info and create the orders.
	 */
	private ArrayList<Cart> setRestaurantsToCarts(CartItemUpdate updated, ArrayList<Integer> results) {
		
		// Example: carts A (id 5, total 10) and B (snack_shak_cart_for_id 5, total 3) with results
		// [5] give a list with only A, whose total is now 13; B is left out because 5 is not its
		// id.
		ArrayList<Cart> cartList = new ArrayList<>();
		
		for (Cart cart : updated.carts) {
			
			// Search in updated.carts for the cart with snack_shak_cart_for_id == cart.id.
			Cart auxCart = mergeCarts(cart.id, updated);
			
			if (auxCart != null) {
				cart.total += auxCart.total;
			}
			
			for (int i = 0; i < results.size(); i++) {
				
				// A cart is added once for each matching entry in results, so a repeated id adds
				// it again.
				if (cart.id == results.get(i)) {
					Restaurant r = findRestaurantById(cart.service_id, updated.services);
					cart.setResto(r);
					cartList.add(cart);
				}
			}
		}
		return cartList;
	}
	
	/**
	 * Searches the carts for the one meant to be merged with the base cart whose id is given.
	 */
	private Cart mergeCarts(long id, CartItemUpdate updated) {
		
		// Returns the first cart whose snack_shak_cart_for_id equals the given id, or null if none
		// does.
		Cart cart = null;
		
		for (Cart c : updated.carts) {
			if (c.snack_shak_cart_for_id == id) {
				cart = c;
				break;
			}
		}
		return cart;
	}
	
	public void bindList(List<Cart> moreItems) {

		Log.i(tag, "Binding list with more items");
		// Disable the scroll listener until this update process is complete.
		vRestosList.setOnScrollListener(null);

		if (mPage == 1) {
		}


		for (Cart c : moreItems) {
			vRestaurantsAdapter.add(c);
		}

		// Update the adapter.
		vRestaurantsAdapter.notifyDataSetChanged();

		// If a reset is required, move the list back to the top.
		if (mPage == 1) {
			vRestosList.setSelection(0);
		}

		// Reset the scroll listener.
		vRestosList.setOnScrollListener(mOnScrollListener);
	}

	/**
	 * Applies a favoriting change to a restaurant on the server side. In case of success the cart
	 * element is modified.
	 */
	private void doFavoriteRestaurant(Cart cart, final boolean favorite, final int position) {

		// The request carries the restaurant id and the stored access token and shows a progress
		// dialog. It is held in a local variable, so cancelWork(mTask) elsewhere does not cancel
		// it.
		ServiceTask mTask = new ServiceTask(getActivity(), new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme), new RestaurantFavoriteAction(getActivity(), favorite,
				String.valueOf(cart.getResto().id), SessionStore.getPreferenceValue(getActivity(), "accessToken")));

		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void success(Context context, Result result) {

				ApiResponse response = (ApiResponse) result;
				// The row is looked up again by the position captured when the favorite was
				// toggled, and only its restaurant's flag changes.
				Cart r = vRestaurantsAdapter.getItem(position);
				r.getResto().favorite = favorite;
				vRestaurantsAdapter.notifyDataSetChanged();
			}

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}
		});

		mTask.execute();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_cuisine:

			// The three sort buttons act as a single choice. Each one does nothing if already
			// selected; otherwise it cancels the pending request, removes the footer, clears the
			// stored response lists and refetches page 1.
			if (!vBtnCuisine.isSelected()) {
				vBtnCuisine.setSelected(true);
				vBtnOrderAZ.setSelected(false);
				vBtnFavorites.setSelected(false);
				
				if (mCartResult != null && mCartResult.updated != null && mCartResult.updated.carts != null) {
					cancelWork(mTask);
					vRestosList.removeFooterView(vListFooter);
					mCartResult.updated.carts.clear();
					mCartResult.results.clear();
					vRestaurantsAdapter.notifyDataSetChanged();
				}
				mPage = 1;
				mLoadingMoreDisabled = false;
				fetchCarts(mPage);
			}

			break;
		case R.id.actionbar_orderaz:
			if (!vBtnOrderAZ.isSelected()) {
				vBtnCuisine.setSelected(false);
				vBtnOrderAZ.setSelected(true);
				vBtnFavorites.setSelected(false);

				if (mCartResult != null && mCartResult.updated != null && mCartResult.updated.carts != null) {
					cancelWork(mTask);
					vRestosList.removeFooterView(vListFooter);
					mCartResult.updated.carts.clear();
					mCartResult.results.clear();
					vRestaurantsAdapter.notifyDataSetChanged();
				}
				mPage = 1;
				mLoadingMoreDisabled = false;
				fetchCarts(mPage);
			}
			break;
		case R.id.actionbar_favorites:
			if (!vBtnFavorites.isSelected()) {
				vBtnCuisine.setSelected(false);
				vBtnOrderAZ.setSelected(false);
				vBtnFavorites.setSelected(true);
				
				if (mCartResult != null && mCartResult.updated != null && mCartResult.updated.carts != null) {
					cancelWork(mTask);
					vRestosList.removeFooterView(vListFooter);
					mCartResult.updated.carts.clear();
					mCartResult.results.clear();
					vRestaurantsAdapter.notifyDataSetChanged();
				}
				mPage = 1;
				mLoadingMoreDisabled = false;
				fetchCarts(mPage);
			}
			break;
			
		case R.id.restosCancelSearchBtn:
			// Clearing applies only when there is text; it empties the field, hides the button and
			// refetches page 1 with an empty query.
			if (vSearchView.getText().toString() != null && vSearchView.getText().toString().length() > 0) {
				vSearchView.setText("");
				getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.GONE);
				vRestosList.removeFooterView(vListFooter);
				mPage = 1;
				mLoadingMoreDisabled = false;
				fetchCarts(mPage);
			}
		break;

		default:
			// Any other click is passed to the base fragment.
			super.onClick(v);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Get the cart from the adapter mapping to the position.
		if (position < vRestaurantsAdapter.getCount()) {

			Cart r = vRestaurantsAdapter.getItem(position);
			goToReplayOrder(0, r);
		}
	}

	/**
	 * Fetches a page of carts using the selected sorting and the search query.
	 *
	 * @param page the number of the page of results to return
	 */
	private void fetchCarts(final int page) {

		// Prevent this method from ever recursively calling other paged fetch operations.
		if (mLoadingMoreDisabled) {

			// Remove the footer.
			vRestosList.removeFooterView(vListFooter);

		} else {

			// Disable endless loading of the list. New searches, and paged loads will re-enable it.
			mLoadingMoreDisabled = true;
			// Only one carts request is kept in flight; the previous one is cancelled.
			cancelWork(mTask);
			
			WaiterProgressDialog dialog = null;
			// Only the first page shows a blocking dialog, and later pages load with a null
			// dialog.
			if(page == 1) {
				dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
				dialog.setMessage("Loading");
			}

			mTask = new ServiceTask(getActivity(), dialog, new GetCartsAction(getActivity()));
			mTask.setCallback(new TaskCallback<Result>() {

				@Override
				public void fail(Context context, Throwable caught) {
					onFail(context, caught);

					// Re-enabling on failure lets the next scroll to the bottom retry.
					mLoadingMoreDisabled = false;
				}

				@Override
				public void success(Context context, Result result) {

					GetCartsResponse res = (GetCartsResponse) result;
					// With zero records the no-results view replaces the list. The flag is left
					// set, so scrolling fetches nothing until a search or sort resets it.
					if (res.num_records == 0) {
						vNoResultsView.setVisibility(View.VISIBLE);
						vRestosList.setVisibility(View.GONE);
					} else {
						
						int totalResults = 0; 
						if (res != null && res.updated != null && res.updated.carts != null) {
							if (res.updated.carts.size() > 0) {
								totalResults = res.updated.carts.size();
								Log.i(tag, "Got the cart items list ("+totalResults+")");
								vNoResultsView.setVisibility(View.GONE);
								vRestosList.setVisibility(View.VISIBLE);
								mCartResult = res;
								// Page 1 rebuilds the list, and later pages append through
								// bindList.
								if (page == 1) {
									initList(res.updated, res.results);
								} else {
									Log.i(tag, "Adding more items to cart list");
									ArrayList<Cart> cartList = setRestaurantsToCarts(res.updated, res.results);
									bindList(cartList);
								}
							}
						} else {
							Log.w(tag, "Error getting the carts");
						}

						// Disable scroll initiated fetching when it has been detected that the last page
						// has been loaded.
						if (res.per_page > totalResults || res.per_page > res.num_records || page >= res.num_pages
								|| totalResults >= res.num_records) {

							mLoadingMoreDisabled = true;

							// Remove the footer.
							vRestosList.removeFooterView(vListFooter);

						} else {
							mLoadingMoreDisabled = false;
						}
					}
				}
			});

			// Create the parameters.
			ArrayList<ApiParam> params = setAuthParams();
			// Set the sort parameter.
			Sorting sort = Sorting.time;
			
			// Cuisine maps to time sorting, and favorites also adds a favorites=1 filter.
			if(vBtnCuisine.isSelected()) {
				sort = Sorting.time;
			}
			if(vBtnOrderAZ.isSelected()) {
				sort = Sorting.name;
			}
			if(vBtnFavorites.isSelected()) {
				sort = Sorting.favorites;
				params.add(ApiParam.makeParam("favorites", 1));
			}
			
			ApiParam sortParam = ApiParam.makeParam("sort", sort.toString());
			ApiParam pageParam = ApiParam.makeParam("page", page);
			ApiParam perPageParam = ApiParam.makeParam("per_page", OrdersFragment.RESULT_PER_PAGE);
			ApiParam queryParam = ApiParam.makeParam("query", vSearchView.getText().toString());

			// The auth parameters come first, followed by sort, page, per_page and query.
			params.addAll(Arrays.asList(sortParam, pageParam, perPageParam, queryParam));
			ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
			
			// Fetch the carts.
			mTask.execute(paramsArray);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling here and in onDestroyView keeps a late response from touching views that are
		// gone.
		cancelWork(mTask);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		cancelWork(mTask);
	}
	
    @Override
    protected String getAnalyticsName() {
    	return "Replay Screen";
    }

	/**
	 * This listener is used to continue loading additional pages if the user continues to scroll to the bottom of the
	 * list; after the initial page is loaded up.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This is not used.
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Example: first visible 10 and 5 visible rows give 15, so with 15 items (footer
			// included) the next page is requested.
			int lastInScreen = firstVisibleItem + visibleItemCount;

			// If the last item is on screen, fetch the next page.
			if (lastInScreen == totalItemCount) {
				if (!mLoadingMoreDisabled) {
					// mPage grows only when a fetch is allowed, and fetchCarts sets the flag again
					// at once, so repeated scroll events do not request the same page twice.
					fetchCarts(++mPage);
				}
			}
		}
	};
}
