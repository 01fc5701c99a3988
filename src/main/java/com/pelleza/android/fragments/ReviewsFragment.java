/*
 * Shows the user's past carts in a paged list, latest estimated delivery first, with favoriting
 * and a rate-the-app dialog. onActivityCreated prepares the image fetcher and listeners, then
 * fetchCarts requests page 1. The success callback builds the list through initList, or appends
 * later pages, and then decides whether scrolling may load more. fetchCarts, its callback and the
 * scroll listener share mLoadingMoreDisabled and mPage: the flag is set while a request is in
 * flight and after the last page, so onScroll does not start a second fetch. Each shown cart is
 * put together from one response by matching result ids, a service entry and its cart items.
 */
package com.pelleza.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.adapters.ReviewsItemAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.CartFavoriteAction;
import com.pelleza.android.services.actions.GetHistoryCartsAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.wrappers.CartItemUpdate;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ReviewsFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private final String tag = getClass().getSimpleName();
	private ListView vPreviousOrders;
	private View vListFooter;
	private ReviewsItemAdapter vReviewsAdapter;
	/**
	 * Built by getImageLogo and passed to the adapter in initList, so it must exist before the
	 * first response is handled.
	 */
	private ImageFetcher mWorkerRestoItems;
	
	/**
	 * Last response that carried at least one cart; responses with no carts leave it unchanged.
	 */
	protected GetCartsResponse mCartResult;
	
	/**
	 * Sent as per_page, and also compared with each page's cart count, so any page with fewer
	 * carts than this ends paging.
	 */
	public static final int RESULT_PER_PAGE = 400;
	
	/**
	 * Backing list of the adapter: later pages append to it and re-sort it in place, and
	 * onItemClick indexes it by list position.
	 */
	private ArrayList<Cart> vCartList;
	/**
	 * Page last requested; onScroll pre-increments it, so the first scroll fetch asks for page 2.
	 */
	private int mPage;
	/**
	 * Also guards against overlapping requests. fetchCarts sets it before each request. It is
	 * cleared on failure, when the response shows more pages remain, and when a new view starts
	 * from page 1.
	 */
	private boolean mLoadingMoreDisabled;
	private ServiceTask mTask;
	
	private Button vRateApp;
	private View vNoResultsView;
	
	public static ReviewsFragment newInstance()
	{
	    final ReviewsFragment f = new ReviewsFragment();
	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mLoadingMoreDisabled = false;
		mPage = 1;
		
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
		Log.d(tag,"-----onCreateView-----");
		
        final View view = inflater.inflate(R.layout.fgmt_review_options, container, false);
        
        vPreviousOrders = (ListView)view.findViewById (R.id.previous_restos_list);

        vRateApp = (Button) view.findViewById(R.id.rateAppBtn);
        
        vNoResultsView = view.findViewById(R.id.ordersNoResults);
        
        final TextView actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);
		actionBarTitle.setText("Review Options");
        
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(tag,"-----onActivityCreated-----");
		super.onActivityCreated(savedInstanceState);
		activityCreated(savedInstanceState);
		// Must run before fetchCarts, because initList hands mWorkerRestoItems to the adapter.
		getImageLogo();
		vPreviousOrders.setOnItemClickListener(this);
		vRateApp.setOnClickListener(this);
		
		// Reset here as well as in onCreate because a view can be created again on the same
		// instance, and the first request of each view must be page 1 so the callback goes through
		// initList.
		mPage = 1;
		// A new view starts loading again, whatever the previous view's last page left set.
		mLoadingMoreDisabled = false;
		Log.i(tag, "Getting the carts");
		fetchCarts(mPage);
	}
	
	@Override
    public void onResume()
    {
        Log.d(tag, "-----onResume-----");
        super.onResume();
    }
	
	/**
	 * Builds the list from the first page: it filters and enriches the carts, adds the footer,
	 * sorts, and attaches the adapter. The scroll listener is attached only here, so no further
	 * page is requested before page 1 has produced a list.
	 */
	public void initList (CartItemUpdate updated, ArrayList<Integer> results){
    	
		ArrayList<Cart> cartList = setRestaurantsToCarts(updated, results);
		vCartList = cartList;
		Log.i(tag, "Initing list with "+cartList.size()+" elements");
		vListFooter = getActivity().getLayoutInflater().inflate(R.layout.resto_list_bottom, null);
		if (vPreviousOrders != null){
			// Not selectable, so a tap on the footer is no item click.
			vPreviousOrders.addFooterView(vListFooter, null, false);
		}
		
		ReviewsItemAdapter.CartListListener listenr = new ReviewsItemAdapter.CartListListener() {
			
			@Override
			public void onFavoriteChanged(Cart item, int pos, boolean favoriteOn) {
				// Favorite toggles are dropped when no one is logged in, since the request carries
				// the session access token.
				if (AppUtils.isLoggedIn(getActivity()))
					doFavoriteCart(item, favoriteOn, pos);
			}
		};
		
		// Sorted before the adapter is created, so the first draw is already in order.
		vCartList = sortCartList(vCartList);
		
		vReviewsAdapter = new ReviewsItemAdapter(getActivity(), vCartList, mWorkerRestoItems, listenr);
		
	   
	    vPreviousOrders.setAdapter(vReviewsAdapter);
	    vPreviousOrders.setOnScrollListener(mOnScrollListener);
		
		
	}
	
	/**
	 * Sorts in place by estimated delivery date, latest first (c2 compared with c1), and returns
	 * the same list, so callers may ignore the result. A cart due on the 10th comes before one due
	 * on the 3rd.
	 */
	public ArrayList<Cart> sortCartList(ArrayList<Cart> cartList){
		
		Comparator<Cart> timeComparator = new Comparator<Cart>()
		{
		    @Override
		    public int compare(Cart c1, Cart c2)
		    {
		        return c2.getEstimatedDeliveryDate().compareTo(c1.getEstimatedDeliveryDate());
		    }
		};
		
		Collections.sort(cartList, timeComparator);
		
		return cartList; 
		
	}
	
	
	
	/**
	 * Milliseconds from the given epoch-millisecond time to now; positive for a past time, so a
	 * time one hour ago gives 3,600,000.
	 */
	public long getDifferenceWithToday(long cart_created){
	
		long todayTime = Calendar.getInstance().getTimeInMillis();
		long difference = todayTime - cart_created;
		
		return difference; 
		
	}
	
	/**
	 * Keeps only carts whose id appears in results and whose service_id matches a restaurant, and
	 * attaches that restaurant, its menu id and the cart's items. First, when another cart names
	 * this one through snack_shak_cart_for_id, that cart's tax, driver_support, tip and total are
	 * added into this cart object. An id listed twice in results adds the same cart twice.
	 */
	private ArrayList<Cart> setRestaurantsToCarts(CartItemUpdate updated, ArrayList<Integer> results){
		
		ArrayList<Cart> cartList = new ArrayList<Cart>();
		
		for (Cart cart: updated.carts){
			Cart auxCart = mergeCarts(cart.id,updated);
			if (auxCart != null){
				cart.tax+=auxCart.tax;
				cart.driver_support+=auxCart.driver_support;
				cart.tip+=auxCart.tip;
				cart.total+=auxCart.total;
			}
			for (int i=0; i<results.size(); i++){
				if (cart.id == results.get(i)){
					Restaurant r = findRestaurantById(cart.service_id,updated.services);
					if (r != null){
						cart.setResto(r);
						cart.setMenuId(r.menu_id);
						cart.setCartItems(setCartItemsToCarts(updated,cart));
						cartList.add(cart);
					}
				}
			}
		}
		return cartList;
	}
	
	/**
	 * Returns a new list, empty when updated is null or has no cart items, holding each item whose
	 * cart_id equals the cart's id.
	 */
	private ArrayList<CartItem> setCartItemsToCarts(CartItemUpdate updated, Cart c){
		ArrayList<CartItem> cartItemList = new ArrayList<CartItem>();
		if (updated != null && updated.cartItems.size()>0){
			for (CartItem ci: updated.cartItems){
				if (ci.cart_id == c.id)
					cartItemList.add(ci);
			}
		}
		return cartItemList;
	}
	
	/**
	 * Linear search for the first cart whose snack_shak_cart_for_id equals id; null when none
	 * does.
	 */
	private Cart mergeCarts(long id, CartItemUpdate updated ){
		
		Cart cart = null;
		
		for (Cart c: updated.carts){
			if (c.snack_shak_cart_for_id == id){
				cart = c;
				break;
			}
		}
		
		return cart;
	}
	
	/**
	 * Sends the favorite change with the cart id and the stored access token behind a progress
	 * dialog. The local item changes only on success, so a failed request leaves its favorite flag
	 * as it was; failures go to onFail.
	 */
	private void doFavoriteCart(final Cart cart, final boolean favorite, final int position)
    {
        final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        
        final ServiceTask task = new ServiceTask(getActivity(), dialog, new CartFavoriteAction(getActivity(), favorite, String.valueOf(cart.id), SessionStore.getPreferenceValue(getActivity(), "accessToken")));
        task.setCallback(new TaskCallback<Result>()
        {
            @Override
            public void fail(Context context, Throwable caught)
            {
                onFail(context, caught);
            }

            @Override
            public void success(Context context, Result result)
            {
                final ApiResponse response = (ApiResponse) result;
                
                // The item is looked up by position when the response arrives, and the adapter
                // refresh redraws it.
                final Cart r = vReviewsAdapter.getItem(position);
                r.favorite = favorite;
                vReviewsAdapter.notifyDataSetChanged();
            }
        });
        task.execute(new ServiceParam[0]);
    }
	
	private void fetchCarts(final int page){
        // When the flag is set, no request is made and the loading footer is removed.
        if (mLoadingMoreDisabled){
        	vPreviousOrders.removeFooterView(vListFooter);
            return;
        }
        // Set before the request so scroll events that arrive meanwhile start no other request;
        // the callback decides whether it is cleared.
        mLoadingMoreDisabled = true;
        // Hands any earlier task to cancelWork before mTask is replaced.
        cancelWork(mTask);
        WaiterProgressDialog dialog = null; 
        
        // Only page 1 gets a progress dialog; later pages pass null and the list footer stays in
        // view while they load.
        if ( page == 1){
        dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setMessage("Loading");
        }
        
		mTask = new ServiceTask(getActivity(), dialog , new GetHistoryCartsAction(getActivity()));
		mTask.setCallback(new TaskCallback<Result>()
        {
            @Override
            public void fail(Context context, Throwable caught)
            {
                onFail(context, caught);
                // Clearing the flag lets a later scroll to the end send a request again.
                mLoadingMoreDisabled = false;
            }

            @Override
            public void success(Context context, Result result)
            {

            	GetCartsResponse res = ((GetCartsResponse) result);
            	// No records at all: the empty view replaces the list, and the flag stays set from
            	// the request, so scrolling asks for nothing more.
            	if (res.num_records == 0){
            		vNoResultsView.setVisibility(View.VISIBLE);
            		vPreviousOrders.setVisibility(View.GONE);
            	} else{
            	
            		int totalResults = 0;
            		
	            	if (res != null && res.updated != null && res.updated.carts != null ){
	            		
	            		// A response with records but no carts changes neither the list nor the
	            		// views, and totalResults stays 0.
	            		if (res.updated.carts.size()>0){
	            			totalResults = res.updated.carts.size();
	            			
	            			Log.i(tag, "Got the cart items list");
	            			
	            			vNoResultsView.setVisibility(View.GONE);
	    		        	vPreviousOrders.setVisibility(View.VISIBLE);
	    		        	
	    		        	mCartResult = res;
	    		        	
	    		        	// Page 1 builds the list and adapter; later pages append the filtered
	    		        	// carts, re-sort the whole list in place and refresh the adapter.
	    		        	if (page == 1){
	    		        		initList(res.updated,res.results);
	    		        	} else{
	    		        		Log.i(tag, "Adding more items to cart list");
	    		        		vCartList.addAll(setRestaurantsToCarts(res.updated,res.results));
	    		        		sortCartList(vCartList);
	    		        		vReviewsAdapter.notifyDataSetChanged();
	    		        	}
		    		        	
	            		}
	   	            		
	            	} else {
	            		
	            		Log.w(tag, "Error getting the carts");
	            		
	            	}
	            	
	            	
	            	// Paging ends when any one test holds; totalResults counts only this page's
	            	// carts. With per_page 400, a page of 150 carts gives 400 > 150 and stops. A
	            	// full page of 400 out of 1,000 records, on page 1 of 3, fails every test, so
	            	// the flag is cleared and the next scroll loads page 2.
	            	if ((res.per_page > totalResults) || (res.per_page > res.num_records) || (page >= res.num_pages) || (totalResults >= res.num_records)){
	            		mLoadingMoreDisabled = true;
		            	vPreviousOrders.removeFooterView(vListFooter);
	            	} else{
	        			mLoadingMoreDisabled = false;
	            	}
            	}
            	
            }
        });
        
        ArrayList<ApiParam> params = setAuthParams();
        
        // Asks for time sorting, the page number, RESULT_PER_PAGE carts per page and service
        // records alongside the carts.
        final ApiParam p6 = ApiParam.makeParam("sort", OrdersFragment.Sorting.time.toString());
        final ApiParam p7 = ApiParam.makeParam("page", Integer.valueOf(page));
        final ApiParam p8 = ApiParam.makeParam("per_page", Integer.valueOf(RESULT_PER_PAGE));
        final ApiParam p9 = ApiParam.makeParam("include", "service");
        
        params.addAll(Arrays.asList(p6, p7, p8, p9));
        
        ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
        
        mTask.execute(paramsArray);
		
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rateAppBtn:
				showCustomAlert();
				break;
			default:
				break;
		}
	}

	public void showCustomAlert(){
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.fgmt_alert_dialog_rate_app);
		dialog.setTitle("Rate Dinerly");
		Button rate_now = (Button) dialog.findViewById(R.id.rate_now);
		rate_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(
				  Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelleza.android") );
				startActivity(intent);
			}
		});
		Button rate_later = (Button) dialog.findViewById(R.id.rate_later);
		rate_later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button no_rate = (Button) dialog.findViewById(R.id.no_thanks);
		no_rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        	int endOfList = firstVisibleItem + visibleItemCount;
            // Reaching totalItemCount means the last row, which is the footer while it is
            // attached, is on screen. For example, first visible 12 with 8 visible and 20 items
            // gives 20, so the next page is fetched. onScroll fires repeatedly, and the flag set
            // in fetchCarts stops duplicate requests.
            if (endOfList == totalItemCount && !mLoadingMoreDisabled)
            {
                fetchCarts(++mPage);
            }
        }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
         // Position lines up with vCartList because the list has no header and the footer cannot
         // be selected.
         goToOrderReceiptReview(vCartList.get(position));
	}
	
	@Override
    public void onDestroyView() {
		super.onDestroyView();
    }
	
	private void getImageLogo(){
		int mImgRestoWidth = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
	    int mImgRestoHeight = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);
	    mWorkerRestoItems = new ImageFetcher(getActivity(), mImgRestoWidth, mImgRestoHeight);
		
	    mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
	    mWorkerRestoItems.setImageFadeIn(true);
	}

}
