/*
 * Shows restaurant search results in a list and lets the user search by text, re-sort, switch
 * between delivery and takeout, toggle favorites and open a restaurant. The first result set comes
 * from the arguments built by newInstance: onCreate reads it, onActivityCreated sets up the image
 * fetcher and calls initList to create the adapter, and doSearchRestaurantes fetches further
 * pages, which bindList appends or uses to replace the list. The fragment shares state with
 * RestaurantsAdapter through its static nAuxRestoList and filter constraint. When that list is
 * non-empty, click and favorite positions are resolved against it instead of the adapter. Opening
 * a restaurant goes through date checks in goToRestaurant, a pending-cart prompt in
 * actuallyGoToRestaurant, and finally doGoToRestaurant.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.location.Location;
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
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.adapters.RestaurantsAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.RestaurantFavoriteAction;
import com.pelleza.android.services.actions.SearchRestaurantsAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handles clicks from the cancel-search and action bar buttons, and taps on list rows.
 */
public class RestaurantsFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final boolean D = true;

	/**
	 * Sent as per_page on every search. A response holding fewer results than per_page is taken as
	 * the last page and stops paging.
	 */
	public static final int RESULT_PER_PAGE = 400;
	/**
	 * Label toggles between the two service types; set in switchServiceType.
	 */
	private Button switchBtn;
	private Button vBtnFilter;
	private Button vBtnCuisine;
	private Button vBtnOrderAZ;
	/**
	 * Its label is set by switchServiceType and selects the meaning of the button: it sorts by
	 * distance under takeout and by favorites under delivery.
	 */
	private Button vBtnFavorites;
	private ListView vRestosList;
	private RestaurantsAdapter vRestaurantsAdapter;

	private TextView noRestaurantsTv;
	
	private EditText vSearchView;
	private TextView vSearchHeader;
	private CuisineType mCuisineType;
	private Service.ServiceType mServiceType;
	private View vListFooter;
	/**
	 * Search task currently running, if any. It is cancelled before each new search and in
	 * onDestroyView, so only the latest callback binds results.
	 */
	private ServiceTask mTaskSearchRestos;
	private ImageFetcher mWorkerRestoItems;
	private ImageFetcher mWorkerRestoItemsRating;

	/**
	 * One-based page number of the next search. Every new search or re-sort resets it to 1, and
	 * bindList replaces the list only when it is 1.
	 */
	private int mPage;
	/**
	 * True while a search is running and after the last page has arrived. It blocks both the
	 * scroll listener and doSearchRestaurantes, so callers must set it to false before starting a
	 * fresh search.
	 */
	private boolean mLoadingMoreDisabled;
	
	private String tag = getClass().getSimpleName();
	/**
	 * Set when a favorite toggle needs a login first. onResume then posts mPostLoginRunnable,
	 * which clears this flag again.
	 */
	protected boolean requestLogIn = false;
	protected Runnable mPostLoginRunnable;
	
	/**
	 * Successful favorite-on results minus favorite-off results, never below 0; for example on,
	 * on, off gives 1. While it is non-zero, onResume does not re-apply the stored filter.
	 */
	private int flagFavouriteCount;
	
	/**
	 * Latest result set: first the one from the arguments, then each successful search response.
	 * onResume compares its per_page with its result count.
	 */
	private SearchRestaurantsResult mRestaurants;
	/**
	 * Match count from the last filter pass run through the click handler's listener; it stays 0
	 * until one completes. The sort buttons only re-filter when it is non-zero.
	 */
	private int filterResultCount;
	

	/**
	 * Builds an instance that searches around a postal address. clearFilters is true so that
	 * onCreate drops any filter left from an earlier list.
	 */
	public static RestaurantsFragment newInstance(Service.ServiceType serviceType, Calendar date, double radius, Address address, SearchRestaurantsResult restaurants) {
		RestaurantsFragment f = new RestaurantsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", address);
		bundle.putSerializable("restaurants", restaurants);
		bundle.putSerializable("type", serviceType);
		bundle.putSerializable("date", date);
		bundle.putDouble("radius", radius);
		bundle.putBoolean("clearFilters", true);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Same as the address variant, but stores a device Location under "location" for
	 * coordinate-based searches.
	 */
	public static RestaurantsFragment newInstance(Service.ServiceType serviceType, Calendar date, double radius, Location location, SearchRestaurantsResult restaurants) {
		RestaurantsFragment f = new RestaurantsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("location", location);
		bundle.putSerializable("restaurants", restaurants);
		bundle.putSerializable("type", serviceType);
		bundle.putSerializable("date", date);
		bundle.putDouble("radius", radius);
		bundle.putBoolean("clearFilters", true);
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
		Log.i(tag, "---- onCreate");
		flagFavouriteCount = 0;
		// The auxiliary list is static, so entries from a previous instance are dropped here.
		RestaurantsAdapter.nAuxRestoList.clear();
		// clearFilters is true from both factories. doGoToRestaurant sets it to false, so coming
		// back after opening a restaurant keeps the user's filter.
		if(getArguments().getBoolean("clearFilters")){
			Log.d(tag, "clear filters in true");
			/* If it's coming from Address o Location fragments clear all the previous searches
			   , if coming from Restaurant list fragment this should be false since result are needed.
			 */
			RestaurantsAdapter.setFilterConstraint(null);
		}
		// Must not be null: onActivityCreated reads its results without a check.
		mRestaurants = (SearchRestaurantsResult) getArguments().getSerializable("restaurants");
		mLoadingMoreDisabled = false;
		mPage = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "---- onCreateView");
		View view = inflater.inflate(R.layout.fgmt_restaurants_new, container,
				false);

		// Only the cancel-search button gets its listener here. The filter button and list item
		// listener are attached in onActivityCreated, once the activity exists.
		vRestosList = (ListView) view.findViewById(R.id.restos_list);

		noRestaurantsTv = (TextView) view.findViewById(R.id.noMatchRestaurants);
			
		vBtnFilter = (Button) view.findViewById(R.id.actionbar_left_btn);
		
		vBtnOrderAZ = (Button) view.findViewById(R.id.actionbar_orderaz);
		vBtnCuisine = (Button) view.findViewById(R.id.actionbar_cuisine);
		vBtnFavorites = (Button) view.findViewById(R.id.actionbar_favorites);
		switchBtn = (Button) view.findViewById(R.id.actionbar_right_btn);

		vSearchView = (EditText) view.findViewById(R.id.restosSearch);
		vSearchHeader = (TextView) view.findViewById(R.id.sectionHeaderTitle);
		
		//Cancel search handler
		view.findViewById(R.id.restosCancelSearchBtn)
		.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "-------onActivityCreated--------");
		mServiceType = getServiceType();

		// Takeout only relabels the buttons and does not search, because the first results already
		// came in the arguments.
		if(Service.ServiceType.takeout.equals(mServiceType)){
			switchServiceType(mServiceType, false);
		}
		
		// Item images are decoded at the list row image size and cached under the "restos" name.
		int mImgRestoWidth = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
		int mImgRestoHeight = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);
		mWorkerRestoItems = new ImageFetcher(getActivity(),mImgRestoWidth,mImgRestoHeight);
		
		mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
		mWorkerRestoItems.setImageFadeIn(true);


		vBtnFilter.setOnClickListener(this);
		vRestosList.setOnItemClickListener(this);
		// The results handed to newInstance form the first page shown.
		List<Restaurant> restos = mRestaurants.results;
		initList(restos);
	}

	@Override
	public void onResume() {
		Log.d(tag, "------------Entro onResume");
		super.onResume();

		// Runs the favorite toggle that was deferred while the login screen was open.
		if(requestLogIn && mPostLoginRunnable != null){
			getView().post(mPostLoginRunnable);
		}
		
		// When no more pages will load, the loading footer is removed. Any exception, such as the
		// footer not being attached, is only logged.
		if(mLoadingMoreDisabled){
			try{
				Log.i(tag, "Loading more is disabled");
				//with the removal of more items, we can remove the footer view
				vRestosList.removeFooterView(vListFooter);
			}catch(Exception e){
				Log.w(tag, "Caught excep when trying to remove footer view. ");
			}
		}else if(mRestaurants!=null && mRestaurants.per_page > mRestaurants.results.size()){
			//with the removal of more items, we can remove the footer view
			try{
				Log.i(tag, "All items already loaded");
				vRestosList.removeFooterView(vListFooter);
			}catch(Exception e){
				Log.w(tag, "Caught excep when trying to remove footer view. ");
			}
		}
		// Re-applies the shared text filter when returning to the list, but skips it while
		// favorite changes are counted. mPage is reset so a later search starts from page 1.
		if(RestaurantsAdapter.getFilterConstraint()!=null && flagFavouriteCount == 0){
			mPage = 1;
			Log.i(tag, " ----- Filter Constraint: " + RestaurantsAdapter.getFilterConstraint());
			vRestaurantsAdapter.getFilter().filter(RestaurantsAdapter.getFilterConstraint());
			vRestaurantsAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * Loads the next page when the end of the list is reached.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		// The bottom is reached when the first visible index plus the visible count equals the
		// total, footer included. For example, 10 + 5 == 15 loads the next page. mPage is only
		// incremented when paging is allowed.
		public void onScroll(AbsListView vi, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			int lastInScreen = firstVisibleItem + visibleItemCount;

			if ((lastInScreen == totalItemCount) && !mLoadingMoreDisabled) {
				doSearchRestaurantes(++mPage);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};
	
	/**
	 * The IME search action dismisses the keyboard, starts a fresh page-1 search with the current
	 * text, and clears the local filter so the list does not keep an old subset.
	 */
	private TextView.OnEditorActionListener onEditorActionListener =
			new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean result = false;
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				//Search and hide keyboard 
				dismissKeyboard(v);
				//This makes visible the cancel button
				getView().findViewById(R.id.restosCancelSearchBtn)
						.setVisibility(View.VISIBLE);
				//Evaluate search button
				mPage = 1;
				// Without this reset, doSearchRestaurantes would return at once after the last
				// page or a pending load.
				mLoadingMoreDisabled = false;
				doSearchRestaurantes(mPage);
				
				RestaurantsAdapter.nAuxRestoList.clear();
					
				vRestaurantsAdapter.getFilter().filter(null);
				vRestaurantsAdapter.notifyDataSetChanged();
				result = true;
				break;
			default:
					break;
			}
			return result;
		}
	};
	/**
	 * Looks in the filtered auxiliary list when it has entries, otherwise in every adapter item.
	 * Returns true on the first favorite found.
	 */
	private boolean thereAreFavouriteRestos(){
		boolean result = false;
		if(RestaurantsAdapter.nAuxRestoList.isEmpty()){
			for(int i = 0; i<vRestaurantsAdapter.getCount(); i ++){
				if(vRestaurantsAdapter.getItem(i).favorite)return true;
			}
		}else{
			for(Restaurant res: RestaurantsAdapter.nAuxRestoList){
				if(res.favorite){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	/*
	 * Sorting default for takeout it's different,
	 * first the restaurants which next  available
	 * is less that actual time + 1 hour
	 * in ascending order taking the less distance 
	 * first the ones that have the same distance taking into
	 * account the score. 
	 */
	private List<Restaurant> sortRestaurantByTakeouDefault(){
		// Copies the adapter's items, then puts restaurants whose next availability is earlier
		// than one hour from now ahead of all others. For example, one ready in 30 minutes at 2 km
		// comes before one ready in 3 hours at 1 km.
		List <Restaurant> restos = new ArrayList<Restaurant>();
		List <Restaurant> restaurantsFirstSet = new ArrayList<Restaurant>();
		List <Restaurant> restaurantsSecondtSet = new ArrayList<Restaurant>();
		List <Restaurant> result= new ArrayList<Restaurant>();
		for(int i = 0; i<vRestaurantsAdapter.getCount(); i ++){
			restos.add(i, vRestaurantsAdapter.getItem(i));
		}
		Calendar nowOneHourAhead = getNowOneHourAhead();
		for(Restaurant resto : restos){
			Calendar nextAvailable = AppUtils.convertUnixTimeStampToCalendar(resto.next_available);
			// next_available is a Unix timestamp that is turned into a Calendar before the
			// comparison.
			if(nextAvailable.before(nowOneHourAhead)){
				restaurantsFirstSet.add(resto);
			}else{
				restaurantsSecondtSet.add(resto);
			}
		}
		// Nearer distance first. Equal distances put the higher sort_priority first, because the
		// operands are swapped in the second comparison.
		Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
			@Override
			public int compare(Restaurant lhs, Restaurant rhs) {
				Float lhsF = lhs.distance;
				int result = (lhsF.compareTo((rhs.distance)));
				if (result == 0) {
					result = Double.valueOf(rhs.sort_priority).compareTo(Double.valueOf(lhs.sort_priority));
				}
				return result;
			}
		};
		Collections.sort(restaurantsFirstSet, comparator);
		Collections.sort(restaurantsSecondtSet, comparator);
		result.addAll(restaurantsFirstSet);
		result.addAll(restaurantsSecondtSet);
		return result;
	}

	/**
	 * Adds the loading footer before setAdapter, which ListView needs on older platform versions,
	 * then wires the adapter, the scroll paging and the search box listeners.
	 */
	public void initList(List<Restaurant> restos) {

		Log.i(tag, "---- initList");

		vListFooter = getActivity().getLayoutInflater().inflate(
				R.layout.resto_list_bottom, null);
		if(vRestosList!=null)vRestosList.addFooterView(vListFooter);

		// A logged-in user's favorite toggle goes straight to the API. Otherwise the toggle is
		// stored as a runnable for onResume and the login screen opens; the runnable checks login
		// again before sending.
		RestaurantsAdapter.RestaurantListListener listenr = new RestaurantsAdapter.RestaurantListListener() {
			@Override
			public void onFavoriteChanged(final Restaurant item, final int pos, final boolean favoriteOn) {
				if(AppUtils.isLoggedIn(getActivity())){
					doFavoriteRestaurant(item, favoriteOn, pos);
				}else{
					requestLogIn = true;
					mPostLoginRunnable = new Runnable() {
						@Override
						public void run() {
							if(AppUtils.isLoggedIn(getActivity()))doFavoriteRestaurant(item, favoriteOn, pos);
							requestLogIn = false;
						}
					};
					goToLogin(0);
				}
			}
		};
		vRestaurantsAdapter = new RestaurantsAdapter(getActivity(), restos,
				mWorkerRestoItems, listenr, getSelectedDate());
		vRestosList.setAdapter(vRestaurantsAdapter);
		vRestosList.setOnScrollListener(mOnScrollListener);
		Log.d(tag, "show list initializated");
		// Shows the list when the last filter found matches or the adapter has items; otherwise
		// shows the "No matching restaurants" text.
		showMatchResults(filterResultCount != 0 || !vRestaurantsAdapter.isEmpty());
		
		vSearchView.setOnEditorActionListener(onEditorActionListener);
		// The cancel button shows while the box has focus, and after focus is lost it stays only
		// if text remains.
		vSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus){
							getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
										View.VISIBLE);
						} else {
							if(vSearchView.getText().toString()==null || (vSearchView.getText().toString().length()<=0)) {
								getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
										View.GONE);	
							}
							else {
								getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
										View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * Page 1 replaces the adapter contents and the auxiliary list; later pages are appended.
	 */
	public void bindList(List<Restaurant> moreItems) {
		Log.i(tag, "---- bindList");
		// The scroll listener is detached while items are added, so that adding them cannot fire
		// onScroll and start another page load part-way through.
		vRestosList.setOnScrollListener(null);

		if(mPage==1) {
			vRestaurantsAdapter.clear();
			RestaurantsAdapter.nAuxRestoList.clear();
		}
		
		for (Restaurant restaurant : moreItems) {
			vRestaurantsAdapter.add(restaurant);
		}
		
		// A fresh result set scrolls back to the top; appended pages keep the current scroll
		// position.
		if(mPage==1)vRestosList.setSelection(0);

		vRestosList.setOnScrollListener(mOnScrollListener);
	}


	// API
	private void doFavoriteRestaurant(final Restaurant rest, final boolean favorite, final int position) {
		
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		ServiceTask mTask = new ServiceTask(getActivity(), dialog,
				new RestaurantFavoriteAction(getActivity(),
						favorite, String.valueOf(rest.id), SessionStore.getPreferenceValue(getActivity(), "accessToken")));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {

				ApiResponse response = (ApiResponse) result;

				setFlagFavourite(favorite);
				// When a filter is active, the tapped position refers to the auxiliary list. The
				// same object is then looked up in the adapter so both copies agree.
				if (RestaurantsAdapter.nAuxRestoList.size()>0&& position < RestaurantsAdapter.nAuxRestoList.size()) {
					Restaurant r = RestaurantsAdapter.nAuxRestoList.get(position);
					r.favorite = favorite;
					int pos = vRestaurantsAdapter.getPosition(r);
					vRestaurantsAdapter.getItem(pos).favorite = favorite;
				} else {
					Restaurant r = vRestaurantsAdapter.getItem(position);
					r.favorite = favorite;
				}
			vRestaurantsAdapter.notifyDataSetChanged();
			
			}
		});
		mTask.execute();
	}
	/**
	 * Example: the count is 1 and two favorite-off results arrive, so it goes 1 to 0 and then
	 * stays at 0.
	 */
	private void setFlagFavourite(boolean f){
		if(f){
			flagFavouriteCount ++;
			
		}else{
			if(flagFavouriteCount > 0){
				flagFavouriteCount --;
			}else{
				flagFavouriteCount = 0;
			};
		}
		
	}
	
	/**
	 * Only one of the list and the empty-result message is visible at any time.
	 */
	private void showMatchResults(boolean show) {

		if (show) {
			vRestosList.setVisibility(ListView.VISIBLE);
			noRestaurantsTv.setVisibility(View.GONE);
		} else {
			vRestosList.setVisibility(ListView.GONE);
			noRestaurantsTv.setText("No matching restaurants");
			noRestaurantsTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		
		// I recorded the result count
		 Filter.FilterListener mFilterListenerDefault = new Filter.FilterListener() {
		
		@Override
		public void onFilterComplete(int count) {
			filterResultCount = count;
			showMatchResults(count != 0);
		}
		};
		switch (v.getId()) {
			case R.id.actionbar_cuisine:
				// The three sort buttons are mutually exclusive and only act when not already
				// selected. doSearchRestaurantes reads which one is selected to choose the
				// server-side sort.
				if(!vBtnCuisine.isSelected()){
					vBtnCuisine.setSelected(true);
					vBtnOrderAZ.setSelected(false);
					vBtnFavorites.setSelected(false);
					mPage = 1;
					if(Service.ServiceType.delivery.equals(mServiceType)){
						// Delivery order: soonest next_available first, ties broken by higher
						// sort_priority.
						Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant lhs, Restaurant rhs) {
								int result = (Long.valueOf(lhs.next_available).compareTo(Long.valueOf(rhs.next_available)));
								if (result == 0) {
									result = Double.valueOf(rhs.sort_priority).
											compareTo(Double.valueOf(lhs.sort_priority));
								}
								return result;
							}
						};
						// With an active filter that had matches, the auxiliary list is rebuilt by
						// filtering again. With no filter and some items, the list is simply made
						// visible.
						if(filterResultCount != 0 && RestaurantsAdapter.getFilterConstraint() != null){
							RestaurantsAdapter.nAuxRestoList.clear();
							vRestaurantsAdapter.getFilter().filter(RestaurantsAdapter.getFilterConstraint(), mFilterListenerDefault);
						} else if(RestaurantsAdapter.getFilterConstraint() == null && !vRestaurantsAdapter.isEmpty()){
							Log.d(tag, "no filtered sort delivery show the list");
							 showMatchResults(true);
						}
						// Both the auxiliary list and the adapter are sorted, because clicks
						// resolve positions against either one.
						Collections.sort(RestaurantsAdapter.nAuxRestoList, comparator);
						vRestaurantsAdapter.sort(comparator);
					} else if(Service.ServiceType.takeout.equals(mServiceType)) {
							Log.d(tag, "sort standar by takeout");
							// A filtered takeout list is sorted only by distance, then by
							// priority.
							if(RestaurantsAdapter.getFilterConstraint() != null && filterResultCount != 0){
								RestaurantsAdapter.nAuxRestoList.clear();
								vRestaurantsAdapter.getFilter().filter(RestaurantsAdapter.getFilterConstraint(), mFilterListenerDefault);
								// Sorts by distance, then by priority score
								Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
									@Override
									public int compare(Restaurant lhs, Restaurant rhs) {
										Float lhsF = lhs.distance;
										int result = (lhsF.compareTo((rhs.distance)));
										if (result == 0) {
											result = Double.valueOf(rhs.sort_priority).compareTo(Double.valueOf(lhs.sort_priority));
										}
										return result;
									}
								};
								Collections.sort(RestaurantsAdapter.nAuxRestoList, comparator);
								vRestaurantsAdapter.sort(comparator);
							} else if(RestaurantsAdapter.getFilterConstraint() == null && !vRestaurantsAdapter.isEmpty()){
								// An unfiltered takeout list gets the default ordering with the
								// one-hour availability split. Since mPage is 1, bindList replaces
								// the adapter contents with the sorted list.
								bindList(sortRestaurantByTakeouDefault());
								showMatchResults(true);
							}
					}
					vRestaurantsAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.actionbar_orderaz:
				if(!vBtnOrderAZ.isSelected()){
					vBtnCuisine.setSelected(false);
					vBtnOrderAZ.setSelected(true);
					vBtnFavorites.setSelected(false);
					
					mPage = 1;
					// Clearing the cuisine type makes later searches send favorites=false.
					mCuisineType = null;
					Comparator<Restaurant> comparatorLexical = new Comparator<Restaurant>() {
						@Override
						public int compare(Restaurant lhs, Restaurant rhs) {
							// Case-insensitive, so for example "bistro" sorts before "Cafe".
							return (lhs.name.compareToIgnoreCase(rhs.name));
						}
					};
					if(filterResultCount != 0 && RestaurantsAdapter.getFilterConstraint() != null){
						RestaurantsAdapter.nAuxRestoList.clear();
						vRestaurantsAdapter.getFilter().filter(RestaurantsAdapter.getFilterConstraint(), mFilterListenerDefault);
					} else if(RestaurantsAdapter.getFilterConstraint() == null && !vRestaurantsAdapter.isEmpty()){
						Log.d(tag, "no filtered  and sort AZ show the list");
						showMatchResults(true);
					}
					vRestaurantsAdapter.sort(comparatorLexical);
					Collections.sort(RestaurantsAdapter.nAuxRestoList, comparatorLexical);
					vRestaurantsAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.actionbar_favorites:
				if(!vBtnFavorites.isSelected()){
					vBtnCuisine.setSelected(false);
					vBtnOrderAZ.setSelected(false);
					vBtnFavorites.setSelected(true);
					// This name is what doSearchRestaurantes checks to send favorites=true.
					mCuisineType = new CuisineType("My Favorite Restaurants", -1);
					mPage = 1;
					// The label, not the service type, decides the branch. switchServiceType sets
					// "Distance" for takeout and "Favorites" for delivery.
					if("Distance".equals(vBtnFavorites.getText().toString())){
						Comparator<Restaurant> comparatorDistance = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant lhs, Restaurant rhs) {
								Float lhsF = lhs.distance;
								int result = (lhsF.compareTo((rhs.distance)));
								if (result == 0) {
									result = Double.valueOf(rhs.sort_priority).compareTo(Double.valueOf(lhs.sort_priority));
								}
								return result;
							}
						};
						if(filterResultCount != 0 && RestaurantsAdapter.getFilterConstraint() != null){
							RestaurantsAdapter.nAuxRestoList.clear();

							vRestaurantsAdapter.getFilter().filter(RestaurantsAdapter.getFilterConstraint(), mFilterListenerDefault);
						} else if(RestaurantsAdapter.getFilterConstraint() == null && !vRestaurantsAdapter.isEmpty()){
							Log.d(tag, "no filtered sort distance show the list");
							showMatchResults(true);
						}
						vRestaurantsAdapter.sort(comparatorDistance);
						Collections.sort(RestaurantsAdapter.nAuxRestoList, comparatorDistance);
					}else if("Favorites".equals(vBtnFavorites.getText().toString())){
						if(thereAreFavouriteRestos()){
							Comparator<Restaurant> comparatorFavorite = new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) {
									int resutl = 0;
									if(lhs.favorite && rhs.favorite){
										resutl = 0;
									}else if(lhs.favorite && !rhs.favorite){
										resutl = -1;
									}else if(!lhs.favorite && rhs.favorite) {
										resutl = 1;
									}
									return resutl;
								}
							};
							if(filterResultCount != 0 && RestaurantsAdapter.getFilterConstraint() != null){
								RestaurantsAdapter.nAuxRestoList.clear();
								vRestaurantsAdapter.getFilter().filter(RestaurantsAdapter.getFilterConstraint(), mFilterListenerDefault);
							} else if(RestaurantsAdapter.getFilterConstraint() == null && !vRestaurantsAdapter.isEmpty()){
								Log.d(tag, "no filtered sort favourite show the list");
								showMatchResults(true);
							}
							vRestaurantsAdapter.sort(comparatorFavorite);
							Collections.sort(RestaurantsAdapter.nAuxRestoList, comparatorFavorite);
						}else{
							// No favorites anywhere, so the empty-result message is shown instead
							// of an unchanged list.
							showMatchResults(false);
						}
					}
					vRestaurantsAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.actionbar_left_btn:
			break;
			case R.id.actionbar_right_btn:
				
				// Toggles the service type and starts a fresh search, then clears the local filter
				// and the shared constraint.
				if(Service.ServiceType.delivery.equals(mServiceType)){
					switchServiceType(Service.ServiceType.takeout, true);
				}else{
					switchServiceType(Service.ServiceType.delivery, true);
				}
				
				RestaurantsAdapter.nAuxRestoList.clear();

				vRestaurantsAdapter.getFilter().filter(null, mFilterListenerDefault);
				RestaurantsAdapter.setFilterConstraint(null);
				vRestaurantsAdapter.notifyDataSetChanged();

				break;
			// Only acts when the box has text: it clears the box, hides the button, resets paging
			// and the cuisine type, searches again with an empty query, and clears the filter.
			case R.id.restosCancelSearchBtn:
				//Cancel search and hide keyboard
				dismissKeyboard(v);
				if(vSearchView.getText().toString()!=null
						&& (vSearchView.getText().toString().length()>0)) {
					vSearchView.setText("");
					getView().findViewById(R.id.restosCancelSearchBtn)
					.setVisibility(View.GONE);
					mPage = 1;
					mCuisineType = null;
					mLoadingMoreDisabled = false;
					doSearchRestaurantes(mPage);
					
					RestaurantsAdapter.nAuxRestoList.clear();
					
					vRestaurantsAdapter.getFilter().filter(null, mFilterListenerDefault);
					RestaurantsAdapter.setFilterConstraint(null);
					vRestaurantsAdapter.notifyDataSetChanged();
					

				}
				break;
			default:
			// Any other id goes to the base class click handling.
			super.onClick(v);
		}
		// If the adapter has items but neither the list nor the empty message is visible, the list
		// is shown.
		if(!vRestaurantsAdapter.isEmpty() && !(vRestosList.getVisibility()==View.VISIBLE) && !(noRestaurantsTv.getVisibility()==View.VISIBLE))
			showMatchResults(true);
	}

	/**
	 * Sets the service type and the matching labels. When doSearch is true, the running search is
	 * cancelled and paging is reset before page 1 is requested; without the flag reset, the new
	 * search would be skipped.
	 */
	private void switchServiceType(Service.ServiceType newService, boolean doSearch) {
		if(Service.ServiceType.takeout.equals(newService)){
			mServiceType = Service.ServiceType.takeout;
			switchBtn.setText("Switch to Delivery");
			vBtnFavorites.setText("Distance");
			vSearchHeader.setText("Take Out Search Results");
		}else{
			vBtnFavorites.setText("Favorites");
			mServiceType = Service.ServiceType.delivery;
			switchBtn.setText("Switch to Take-out");
			vSearchHeader.setText("Delivery Search Results");
		}
		
		if(doSearch){
			cancelWork(mTaskSearchRestos);
			mLoadingMoreDisabled = false;
			mPage= 1;
			doSearchRestaurantes(1);
		}
		
	}

	/**
	 * The auxiliary list takes precedence when it has entries. Positions beyond both sizes, such
	 * as the footer row where position equals the adapter count, are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(tag, "---- onItemClick: " + RestaurantsAdapter.nAuxRestoList.size());
		if(RestaurantsAdapter.nAuxRestoList.size()>0 && position < RestaurantsAdapter.nAuxRestoList.size()){
			Restaurant r = RestaurantsAdapter.nAuxRestoList.get(position);
			goToRestaurant(r);
		}else if(position < vRestaurantsAdapter.getCount()){
			Restaurant r = vRestaurantsAdapter.getItem(position);
			goToRestaurant(r);
		}
	}
	private void goToRestaurant(final Restaurant r){
		// With no chosen date, a delivery restaurant is refused when its estimated delivery is
		// after 00:00:01 tomorrow. For example, an estimate of 11:00 tomorrow is refused, while
		// 22:00 today passes.
		if(getSelectedDate() == null) {
			if(Service.ServiceType.delivery.equals(mServiceType)){
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.set(Calendar.HOUR_OF_DAY, 0);
				tomorrow.set(Calendar.MINUTE, 0);
				tomorrow.set(Calendar.SECOND, 1);
				tomorrow.add(Calendar.DAY_OF_YEAR, 1);
				if(tomorrow.before(r.getEstimatedDeliveryDate())){
					showMessageDialog(getActivity(), "This restaurant is not available for delivery today", "Please search for another restaurant if you would like delivery today, or pick another day that you would like delivery from this restaurant");
					return;
				}
			}
		}else{
			// With a chosen date earlier than the estimated delivery, compared to the minute, the
			// user is asked to move the time. OK proceeds with the estimated date and Cancel stays
			// on the list. If building the dialog throws, nothing happens.
			if(Service.ServiceType.delivery.equals(mServiceType)){
				Log.d(tag, "Checking if the delivery/takeout date is the same as the requested");
				UpToMinutesDateTimeComparator comp = new UpToMinutesDateTimeComparator();
				Calendar estimatedDelivery = r.getEstimatedDeliveryDate();
				if(comp.compare(getSelectedDate(), estimatedDelivery)<0){
					try{
						String restoDeliveryDate = CheckoutFragment.dateFormat.format(r.getEstimatedDeliveryDate().getTime());
						String posBtn = "OK";
						String negBtn = "Cancel";
						ConfirmationCancelCallback callback = new ConfirmationCancelCallback(){

							@Override
							public void onConfirm() {
								actuallyGoToRestaurant( r, r.getEstimatedDeliveryDate());
							}

							@Override
							public void onCancel() {
								//do nothing
								
							}
							
						};
						showConfimationDialog(getActivity(), "This restaurant is not available for delivery today", "The delivery time will need to be moved to "+restoDeliveryDate+" to continue working with this restaurant. Click OK to proceed. Or hit Cancel to keep your originally requested time and then select a different restaurant.", posBtn, negBtn, callback);
						return;
					}catch(Exception e){
						return;
					}
					
				}
			}else if(Service.ServiceType.takeout.equals(mServiceType)){
				Log.d(tag, "Checking if the takeout date is the same as the requested");
				UpToMinutesDateTimeComparator comp = new UpToMinutesDateTimeComparator();
				Calendar estimatedDelivery = r.getEstimatedDeliveryDate();
				if(comp.compare(getSelectedDate(), estimatedDelivery)<0){
					try{
						String restoDeliveryDate = CheckoutFragment.dateFormat.format(r.getEstimatedDeliveryDate().getTime());
						String posBtn = "OK";
						String negBtn = "Cancel";
						ConfirmationCancelCallback callback = new ConfirmationCancelCallback(){

							@Override
							public void onConfirm() {
								actuallyGoToRestaurant( r, r.getEstimatedDeliveryDate());
							}

							@Override
							public void onCancel() {
								//do nothing
								
							}
							
						};
						showConfimationDialog(getActivity(), "Message", "The takeout time will need to be moved to "+restoDeliveryDate+" to continue working with this restaurant. Click OK to proceed. Or hit Cancel to keep your originally requested time and then select a different restaurant.", posBtn, negBtn, callback);
						return;
					}catch(Exception e){
						return;
					}
					
				}
			}
		}
		// Reached when no check stopped the tap; proceeds with the chosen date, which may be null.
		actuallyGoToRestaurant(r, getSelectedDate());
	}
	
	/**
	 * The saved cart ids and their restaurant ids are two lists read for the current user, matched
	 * by index. The index of this restaurant in the second list picks the cart in the first.
	 */
	private void actuallyGoToRestaurant(final Restaurant r, final Calendar date) {
		final String uId  = AppUtils.getUserId(getActivity());
		final List<Long> cartIds = SessionStore.readList(getActivity(), "savedCarts", uId);
		if(cartIds==null||cartIds.size()==0){
			doGoToRestaurant(r, date);
		}else{
			final List<Long> restoIds = SessionStore.readList(getActivity(), "savedCartsRestoIds", uId);
			final int pendingCartIdIndex = isTherePendingCart(r, restoIds);
		
			// The bounds check covers the case where the restaurant id list is longer than the
			// cart id list.
			if (pendingCartIdIndex!=-1 && pendingCartIdIndex<cartIds.size()) {
				//there is a pending cart. Ask the user if they wants to resume it
				final Long pendingCartId = cartIds.get(pendingCartIdIndex);
				Log.i(tag, "There's a pending cart");
				//ask the user if they want to continue
				ConfirmationCancelCallback cback = new ConfirmationCancelCallback(){
	
					// The positive button means "Start a new cart": it removes the current cart
					// preferences and the saved cart before opening.
					@Override
					public void onConfirm() {
						//user wants a new cart
						SessionStore.removePreference(getActivity(), "cartId");
						SessionStore.removePreference(getActivity(), "cartServiceId");
						SessionStore.removeSavedCart(getActivity(), pendingCartId, uId);
						doGoToRestaurant(r, date);
					}
	
					// The negative button means "Resume previous cart": it restores the cart id
					// and service id, updates the cart for the chosen date, and opens the
					// restaurant only if that update succeeds.
					@Override
					public void onCancel() {
						//user wants the saved cart -> do resume cart
						//set the correct information
						SessionStore.setLongPreferenceValue(getActivity(), "cartId", pendingCartId);
						SessionStore.setIntPreferenceValue(getActivity(), "cartServiceId", restoIds.get(pendingCartIdIndex).intValue());
						//update the cart.
						TaskCallback<Result> updateCartCallback = new TaskCallback<Result>() {
							
							@Override
							public void success(Context context, Result result) {
								doGoToRestaurant(r, date);
							}
							
							@Override
							public void fail(Context context, Throwable caught) {
								onFail(context, caught);
							}
						};
						
						updateCartDelivery(pendingCartId, updateCartCallback, date);
					}
					
				};
				
				showConfimationDialog(getActivity(), "Resume Cart", "Would you like to start a new cart or resume a previous cart from "+r.name, 
						"Start a new cart", 
						"Resume previous cart", cback);
			} else {
				//there's no pending cart. go ahead and select the restaurant
				doGoToRestaurant(r, date);
			}
		}
	}
	/**
	 * Uses the Location when present, otherwise the Address. Marking clearFilters false keeps the
	 * filter when the user navigates back.
	 */
	private void doGoToRestaurant(Restaurant r, Calendar date){
		if(getLocation() != null){
			goToRestaurant( 0, r, getLocation(), date);
		} else {
			goToRestaurant( 0, r, getAddress(), date);
		}
		
		//Dont clear filters page change  can go back
		getArguments().putBoolean("clearFilters", false);
	}
	
	/**
	 * Returns the first index whose id equals the restaurant id, or -1. For example, ids [7, 12]
	 * and restaurant 12 give 1.
	 */
	private int isTherePendingCart(Restaurant r, List<Long> restoIds){
		int index = 0;
		for(Long rid: restoIds){
			//find if there's a cart for this restaurant
			if(rid.longValue()== r.id){
				return index ;
			}
			index++;
		}
		Log.d(tag, "Didn' t find a pending cart for the restaurant:" + String.valueOf(r.id));
		return -1;
	}

	// Search
	private void doSearchRestaurantes(int page) {
		
		Log.d(tag, "----DO SEARCH ------");

		// check during any ongoing
		if(mLoadingMoreDisabled)
			return;
		mLoadingMoreDisabled = true;

		cancelWork(mTaskSearchRestos);

		WaiterProgressDialog dialog = null;
		if (page == 1) {
			dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
			dialog.setMessage("Loading");
		}
		mTaskSearchRestos = new ServiceTask(getActivity(), dialog,
				new SearchRestaurantsAction(getActivity()));
		mTaskSearchRestos.setCallback(new TaskCallback<Result>() {

			@Override
			public void success(Context context, Result result) {
				
				SearchRestaurantsResult sResult = (SearchRestaurantsResult) result;
				// bindList runs before mRestaurants is replaced, and it reads mPage to decide
				// whether to append or replace.
				bindList(sResult.results);
				showMatchResults(!sResult.results.isEmpty());
				
				mRestaurants = sResult;
				Log.i(tag, "The facets are "+String.valueOf(mRestaurants));
				
				// No more loading once the last page has been returned
				if(sResult.per_page > sResult.results.size()){
					mLoadingMoreDisabled = true;

					// remove bottom loader
					vRestosList.removeFooterView(vListFooter);
				}else{
					mLoadingMoreDisabled = false;
				}

			}
			
			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);

				// Re-enabling loading lets a later scroll or search retry after a failure.
				mLoadingMoreDisabled = false;
			}
		});

		// Later checks win over earlier ones. The favorites button asks for distance order under
		// takeout and for favorites order under delivery.
		SearchRestaurantsAction.SortSearchRestaurants sort = SearchRestaurantsAction.SortSearchRestaurants.default_sort;

		if (vBtnCuisine.isSelected())
			sort = SearchRestaurantsAction.SortSearchRestaurants.default_sort;
		if (vBtnOrderAZ.isSelected())
			sort = SearchRestaurantsAction.SortSearchRestaurants.name;
		if (vBtnFavorites.isSelected()){
			if(Service.ServiceType.takeout.equals(mServiceType)){
				sort = SearchRestaurantsAction.SortSearchRestaurants.distance;
			}else{
				sort = SearchRestaurantsAction.SortSearchRestaurants.favorites;
			}
		}
		// Coordinates stay null unless no address is set and a Location exists. The address fields
		// are sent instead when an address is present.
		Double noCoordinate = null;
		
		ApiParam latitudeParam = ApiParam.makeParam("latitude", noCoordinate);
		ApiParam longitudeParam = ApiParam.makeParam("longitude", noCoordinate);
		String zipCode = null;
		String address1=null;
		String cityName=null;
		String stateName=null;

		if(getAddress()!=null){
			Address address = getAddress();
			address1=address.address1;
			zipCode=address.postal_code.name;
			if(address.city!=null){
				cityName=address.city.name;
			}
			if(address.state!=null){
				stateName=address.state.name;
			}
		}else if(getLocation()!=null){
			latitudeParam  = ApiParam.makeParam("latitude", Double.valueOf(getLocation().getLatitude()));
			longitudeParam = ApiParam.makeParam("longitude", Double.valueOf(getLocation().getLongitude()));
		} else {
			// With neither an address nor a location, the request still goes out with every
			// location field null.
			Log.e(tag, "There's no address and no current location to search with.");
		}
		
		ApiParam oauthTokenParam;
		ApiParam clientIdParam;
		ApiParam clientSecParam;

		String nullParam = null;
		// A logged-in user is sent with the OAuth token and empty client credentials. Otherwise
		// the client id and secret are sent and the token is null.
		if(AppUtils.isLoggedIn(getActivity())){
			oauthTokenParam = ApiParam.makeParam("oauth_token", 
					SessionStore.getPreferenceValue(getActivity(), "accessToken"));
			clientIdParam = ApiParam.makeParam("client_id", nullParam);
			clientSecParam = ApiParam.makeParam("client_secret", nullParam);
		}else{
			oauthTokenParam = ApiParam.makeParam("oauth_token", nullParam);
			clientIdParam = ApiParam.makeParam("client_id", 
					"YOUR_CLIENT_ID");
			clientSecParam = ApiParam.makeParam("client_secret", 
					"YOUR_CLIENT_SECRET");
		}
		ApiParam address1Param = ApiParam.makeParam("address1", address1);
		ApiParam cityParam = ApiParam.makeParam("city", cityName);
		ApiParam stateParam = ApiParam.makeParam("state", stateName);
		ApiParam zipCodeParam = ApiParam.makeParam("zip_code", zipCode);

		ApiParam typeParam = ApiParam.makeParam("type", mServiceType.toString());
		ApiParam sortParam = ApiParam.makeParam("sort", sort.toString());
		ApiParam pageParam = ApiParam.makeParam("page", Integer.valueOf(page));
		ApiParam perPageParam = ApiParam.makeParam("per_page", Integer.valueOf(RESULT_PER_PAGE));
		ApiParam queryParam = ApiParam.makeParam("query", vSearchView.getText().toString());
		Log.d("Cusine Type Name", mCuisineType+"");
		// Only true after the favorites button set the cuisine type with that exact name.
		ApiParam favoritesParam = ApiParam.makeParam("favorites", mCuisineType!=null&&"My Favorite Restaurants".equals(mCuisineType.name) ? "true":"false");

		// A radius of -1.0 means none, so the parameter is sent as null.
		ApiParam radiusParam = ApiParam.makeParam("radius", getRadius()!=-1.0 ? String.valueOf(getRadius()) : null);
		if(getSelectedDate()!=null){
			Log.i(tag, "Searching for a later date ");
			// The chosen time is sent in whole seconds; for example, 90,500 ms becomes 90. Without
			// a chosen date, the time parameter is left out entirely.
			ApiParam timeParam = ApiParam.makeParam("time", Long.valueOf(getSelectedDate().getTimeInMillis()/1000L));
			mTaskSearchRestos.execute(clientIdParam, clientSecParam, oauthTokenParam, address1Param, 
					cityParam, stateParam, zipCodeParam, typeParam, sortParam, pageParam, 
					perPageParam, favoritesParam, timeParam, radiusParam, latitudeParam, longitudeParam, queryParam);
		}else{
			mTaskSearchRestos.execute(clientIdParam, clientSecParam, oauthTokenParam, address1Param, 
					cityParam, stateParam, zipCodeParam, typeParam, sortParam, pageParam, 
					perPageParam, favoritesParam, radiusParam, latitudeParam, longitudeParam, queryParam);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a running search so its callback does not try to bind to views that no longer
		// exist.
		cancelWork(mTaskSearchRestos);
	}
	private Calendar getNowOneHourAhead(){
		Calendar now = Calendar.getInstance();
		// Adding to HOUR_OF_DAY rolls into the next day when needed, so 23:30 becomes 00:30 the
		// following day.
		now.add(Calendar.HOUR_OF_DAY, 1);
		return now;
	}
	/**
	 * Orders two Calendars by year, month, day, hour and minute, ignoring seconds and
	 * milliseconds. For example, 10:05:59 and 10:05:01 compare as 0. Only the sign of the result
	 * matters, and each Calendar's own fields are used as they are.
	 */
	public class UpToMinutesDateTimeComparator implements Comparator<Calendar>{

		@Override
		public int compare(Calendar c1, Calendar c2) {

			//Comparison is a bit rough, but precision is up to the minutes.
			if(c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR))
				return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
			else if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH))
				return c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
			else if (c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH))
				return c1.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH);
			else if (c1.get(Calendar.HOUR_OF_DAY) != c2.get(Calendar.HOUR_OF_DAY))
				return c1.get(Calendar.HOUR_OF_DAY) - c2.get(Calendar.HOUR_OF_DAY);
			else
				return c1.get(Calendar.MINUTE) - c2.get(Calendar.MINUTE);
		}
	}
}
