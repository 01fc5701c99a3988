/*
 * Shows a restaurant search result as a list, narrows it in place through the adapter's Filter,
 * reorders it with local comparators, and checks availability and saved carts before opening a
 * restaurant. A newInstance variant sets the address or location, the radius and the static
 * mFilters before onCreate reads them. onActivityCreated then builds the adapter, applies saved
 * default filters and starts any pending name search. Each filter pass takes a JSON string built
 * in the shared mfilterJSON and ends in mFilterListenerDefault. RestaurantsAdapter.nAuxRestoList
 * is static shared state: when it is non-empty it maps row positions for clicks and favourites. A
 * server search runs only when the service type is switched.
 */
package com.pelleza.android.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Geocoder;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.adapters.RestaurantsAdapter;
import com.pelleza.android.db.OptionFiltersController;
import com.pelleza.android.db.OptionFiltersEntity;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.DeliveryMinimumFilter;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.EstimatedDeliveryFilter;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.PricesFilter;
import com.pelleza.android.model.RatingFilter;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service.ServiceType;
import com.pelleza.android.model.SortType;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.RestaurantFavoriteAction;
import com.pelleza.android.services.actions.SearchRestaurantsAction;
import com.pelleza.android.services.actions.SearchRestaurantsAction.SortSearchRestaurants;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists search results and handles clicks for its own buttons and for list rows; any
 * click id it does not recognise is passed on to BaseFragment.onClick.
 */
@SuppressLint("NewApi")
@TargetApi(3)
public class RestaurantsFragmentNew extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Sent as per_page in every search. When the server returns fewer results than this, the
	 * result counts as the last page, so the list footer is removed and mLoadingMoreDisabled stays
	 * true.
	 */
	public static final int RESULT_PER_PAGE = 400;

	/**
	 * Callback that doSearchRestaurantes runs after a successful search has rebound the list;
	 * switchServiceType uses it to reapply the current filters to the new results.
	 */
	private interface finishWork {
		public void success();
	}
	
	// Constants
	private static final boolean D = true;
	/**
	 * Static, so one instance is shared by every fragment of this class. initializemFilters,
	 * called from newInstance, replaces it, and the filter screen's onDoneSelected replaces it
	 * with the user's choices. onCreate dereferences it, so a newInstance call must come first.
	 */
	private static Filters mFilters;

	// Items of the ListView
	private int mPage;
	/**
	 * Sort key picked on the "more" sort screen. Each tab button resets it to "", and
	 * doSearchRestaurantes turns it into a server sort only while the more button is selected.
	 */
	private String vSortOption;
	/**
	 * Read only when a search request is built: favorites is sent as "true" when this entry's name
	 * equals the pseudo cuisine added in onCreate. Cancelling the search text clears it.
	 */
	private CuisineType mCuisineType;
	/**
	 * Set to true while a search runs and after the last page has arrived. doSearchRestaurantes
	 * does nothing while it is true, which is why switchServiceType resets it first.
	 */
	private boolean mLoadingMoreDisabled;

	// Utilities
	private String tag = getClass().getSimpleName();
	/**
	 * Image loader for row pictures, sized from the resto_item_img_w and resto_item_img_h
	 * dimensions with a cache named "restos". It is built in onActivityCreated before initList
	 * hands it to the adapter.
	 */
	private ImageFetcher mWorkerRestoItems;

	// Arguments
	private Location mLocation;
	/**
	 * Each newInstance variant sets exactly one of mAddress and mLocation and nulls the other.
	 * When an address is present it wins in both the search request and the header text.
	 */
	private Address mAddress;
	/**
	 * Null until onActivityCreated falls back to getServiceType(). It decides whether the takeout
	 * distance default and the takeout sort apply.
	 */
	private ServiceType mServiceType;
	/**
	 * Most recent search result. It supplies the cuisine facets and the total used in the "N of M"
	 * header.
	 */
	private  SearchRestaurantsResult mRestaurants;
	/**
	 * Radius passed to newInstance; initializemFilters copies it into the distance options.
	 */
	private double mRadius;
	/**
	 * Running search task; it is cancelled before a new search starts and when the view is
	 * destroyed.
	 */
	private ServiceTask mTaskSearchRestos;

	// UI Elements
	private TextView vRestosFound;
	/**
	 * vBtnMinimum, vBtnDistance and the rating button are sort tabs, while vBtnMore opens the sort
	 * list. Their selected state also picks the server sort in doSearchRestaurantes.
	 */
	private Button vBtnFilter, vBtnMinimum, vBtnDistance, vBtnMore;
	private ImageButton vBtnYelp;
	private ListView vRestosList;
	private RestaurantsAdapter vRestaurantsAdapter;
	private EditText vSearchView;
	/**
	 * Footer row inflated in initList; it is removed once the loaded result is known to be the
	 * last page.
	 */
	private View vListFooter;
	private TextView noRestaurantsTv;
	private TextView vSearchHeader;
	/**
	 * Set to "" by newInstance before any view exists. When it is non-empty at onActivityCreated,
	 * a name search runs straight away.
	 */
	private CharSequence searchConstraint;
	/**
	 * One-shot flag: the next filter completion resets the adapter's cuisine counts and then
	 * clears the flag.
	 */
	private boolean countCuisineType;
	/**
	 * Row count from the latest filter completion; initList reads it to choose between the list
	 * and the empty message.
	 */
	private int filterResultCount;
	/**
	 * A single JSON object that getJSONToFilter and getJSONToFindByName mutate and reuse. Keys
	 * stay as last written, so a name set by a search remains until getJSONToFilter resets "name"
	 * to "".
	 */
	private JSONObject mfilterJSON;
	private String results = "";
	// Tracks the favourites count
	private int flagFavouriteCount;
	/**
	 * Passed to goToFilters. It is false on the first opening after onActivityCreated and true on
	 * later openings.
	 */
	private  boolean loadedFiltersByDefault = false;

	// Login handling for favourites
	protected Runnable mPostLoginRunnable;
	protected boolean requestLogIn = false;

	public RestaurantsFragmentNew() {
		// Requires empty public constructor
	}

	/**
	 * Builds the fragment for a search around a typed address. The result, service type, date and
	 * radius go into the arguments, while the search text, radius and address are set straight on
	 * the instance. setRadius must run before initializemFilters because that call copies mRadius
	 * into the distance options.
	 */
	public static RestaurantsFragmentNew newInstance(ServiceType type, Calendar date, double radius,
			Address address, SearchRestaurantsResult restaurants) {
		RestaurantsFragmentNew f = new RestaurantsFragmentNew();

		Bundle bundle = new Bundle();
		bundle.putSerializable("address", address);
		bundle.putSerializable("restaurants", restaurants);
		bundle.putSerializable("type", type);
		bundle.putSerializable("date", date);
		bundle.putDouble("radius", radius);
		// A true value makes onCreate clear the adapter's static filter constraint.
		// doGoToRestaurant sets it to false, so coming back from a restaurant keeps the
		// constraint.
		bundle.putBoolean("clearFilters", true);
		f.setArguments(bundle);
		f.setSearchConstraint("");
		f.setRadius(radius);
		f.initializemFilters();
		f.setAddress(address);
		f.setLocation(null);

		return f;
	}

	/**
	 * Same as the address variant but centred on a device location; the address is nulled, so
	 * searches send latitude and longitude.
	 */
	public static RestaurantsFragmentNew newInstance(ServiceType type, Calendar date, double radius,
			Location location, SearchRestaurantsResult restaurants) {
		RestaurantsFragmentNew f = new RestaurantsFragmentNew();

		Bundle bundle = new Bundle();
		bundle.putParcelable("location", location);
		bundle.putSerializable("restaurants", restaurants);
		bundle.putSerializable("type", type);
		bundle.putSerializable("date", date);
		bundle.putDouble("radius", radius);
		bundle.putBoolean("clearFilters", true);
		f.setArguments(bundle);
		f.setSearchConstraint("");
		f.setLocation(location);
		f.setAddress(null);
		f.setRadius(radius);
		f.initializemFilters();
		return f;
	}

	/**
	 * Assigns the same field as setAddress.
	 */
	public void setAdress(Address ad) {
		mAddress = ad;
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
		//Favourites Filter: for No matching search
		flagFavouriteCount = 0;
		
		// The aux list is static on the adapter and would otherwise keep rows from an earlier
		// fragment, which onItemClick would then map positions onto.
		RestaurantsAdapter.nAuxRestoList.clear();

		if(getArguments().getBoolean("clearFilters")) {
			Log.d(tag, "clear filters in true");
			RestaurantsAdapter.setFilterConstraint(null);
		}
		// The result handed to newInstance; its cuisine facets fill the cuisine filter below.
		mRestaurants = (SearchRestaurantsResult) getArguments().getSerializable("restaurants");
		/* Load cuisineType*/
		List<CuisineType> aux = new ArrayList<CuisineType>();
		// Pseudo cuisine with id -1, put first in the list. doSearchRestaurantes compares against
		// this exact name to send favorites=true.
		aux.add(new CuisineType("My Favorite Restaurants", -1));
		aux.addAll(mRestaurants.facets.cuisineTypes);
		mFilters.getCuisineFilter().setList(aux);
		mLoadingMoreDisabled = false;
		// Page 1 makes bindList clear the adapter and the aux list before adding rows.
		mPage = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(tag, "---- onCreateView");

		// Only view lookups happen here. The listeners are attached in onActivityCreated, after
		// the adapter and image loader exist, apart from the cancel-search button.
		View view = inflater.inflate(R.layout.fgmt_restaurants_new, container, false);

		// Get all UI Elements
		vRestosList = (ListView) view.findViewById(R.id.restos_list);
		noRestaurantsTv = (TextView) view.findViewById(R.id.noMatchRestaurants);
		vRestosFound = (TextView) view.findViewById(R.id.totalOfRestaurants);
		vBtnFilter = (Button) view.findViewById(R.id.filter_btn);
		vBtnYelp = (ImageButton) view.findViewById(R.id.yelp_icon_btn);
		vBtnMinimum = (Button) view.findViewById(R.id.minimum_btn);
		vBtnDistance = (Button) view.findViewById(R.id.distance_btn);
		vBtnMore = (Button) view.findViewById(R.id.more_btn);
		vSearchView = (EditText) view.findViewById(R.id.restosSearch);
		vSearchHeader = (TextView) view.findViewById(R.id.sectionHeaderTitle);
		view.findViewById(R.id.restosCancelSearchBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "-------onActivityCreated--------");

		// A service type set earlier by switchServiceType is kept; otherwise the value from
		// BaseFragment is used.
		if(mServiceType == null) {
			mServiceType = getServiceType();
		}

		// in case we come back from FilterFragment with the takeout option we
		// have to do some extra logic to get the location from user
		if(ServiceType.takeout.equals(mServiceType)) {
			// Called with doSearch false, this only stores the type and makes no network call.
			switchServiceType(mServiceType, false);
		}
		// Needs mServiceType, set just above. It must run before initList and filterByDefault,
		// which read and mutate mfilterJSON through getJSONToFilter.
		mfilterJSON = createFilter();

		int mImgRestoWidth = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
		int mImgRestoHeight = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);
		// Created before initList, which hands it to the adapter for the row images.
		mWorkerRestoItems = new ImageFetcher(getActivity(), mImgRestoWidth, mImgRestoHeight);
		mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
		mWorkerRestoItems.setImageFadeIn(true);

		// Set all event listeners for our UI elements
		vBtnFilter.setOnClickListener(this);
		vRestosList.setOnItemClickListener(this);
		vBtnMore.setOnClickListener(this);
		vBtnMinimum.setOnClickListener(this);
		vBtnDistance.setOnClickListener(this);
		vBtnYelp.setOnClickListener(this);
		//Set List View
		List<Restaurant> restos = mRestaurants.results;
		// initList relies on mServiceType, mWorkerRestoItems and the views found in onCreateView
		// all being set by now.
		initList(restos);
		//set filter by default
		filterByDefault();

		// Makes the next filter completion reset the adapter's cuisine counts.
		countCuisineType = true;
		// doSearch needs the adapter that initList created, so this check has to stay after it.
		if (searchConstraint.length() > 0)
			doSearch(searchConstraint);

		loadedFiltersByDefault=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays a favourite toggle that was interrupted by the login screen; the runnable checks
		// the login state again before sending the request.
		if(requestLogIn && mPostLoginRunnable != null)
			getView().post(mPostLoginRunnable);

		// Both removals are wrapped so that any exception only logs a warning and onResume carries
		// on.
		if(mLoadingMoreDisabled) {
			try {
				Log.i(tag, "Loading more is disabled");
				vRestosList.removeFooterView(vListFooter);
			}
			catch(Exception e) {
				Log.w(tag, "Caught excep when trying to remove footer view. ");
			}
		}
		else if( (mRestaurants != null) && (mRestaurants.per_page > mRestaurants.results.size())) {
			try {
				Log.i(tag, "All items already loaded");
				vRestosList.removeFooterView(vListFooter);
			}
			catch(Exception e) {
				Log.w(tag, "Caught excep when trying to remove footer view. ");
			}
		}

			// Reapplies the adapter's stored constraint when it reports an active filter, so the
			// list and the header are rebuilt after returning from another screen.
			if (vRestaurantsAdapter.isFiltering()) {
				mPage = 1;
				results = "";
				Filter filter = vRestaurantsAdapter.getFilter();
				filter.filter(RestaurantsAdapter.getFilterConstraint(), mFilterListenerDefault);
			}
	}

	/**
	 * Sets distance.
	 * 
	 * @param r
	 */
	public void setRadius(double r) {
		mRadius = r;
	}

	/**
	 * Gets distance.
	 * 
	 */
	@Override
	public double getRadius() {
		return mRadius;
	}
	/**
	 * init Filters
	 */

	public void initializemFilters () {
		// Load filters
		mFilters = Filters.newInstance();
		// Becomes the default takeout distance in getJSONToFilter until the user picks a different
		// distance option.
		mFilters.getDistanceFilterOptions().mRadius = mRadius;
	}
	/**
	 * Sets the location.
	 * 
	 * @param loc
	 */
	public void setLocation(Location loc) {
		mLocation = loc;
	}

	/**
	 * Gets the location.
	 */
	@Override
	public Location getLocation() {
		return mLocation;
	}

	/**
	 * Sets the address.
	 * 
	 * @param addr
	 */
	public void setAddress(Address addr) {
		mAddress = addr;
	}

	/**
	 * Gets the address.
	 */
	@Override
	public Address getAddress() {
		return mAddress;
	}

	/**
	 * filterByDefault
	 */

	private void filterByDefault  ()  {
		 // Loads the stored filter options and copies them into mFilters only when the
		 // "is_checked_by_default" preference is true. Each stored number is matched to the enum
		 // option whose getValue equals it. The final filter pass runs in every case, even when
		 // nothing is stored.
		 OptionFiltersController controller = new OptionFiltersController();
		 OptionFiltersEntity filtersdb = controller.getOptionFilters();
		 if (filtersdb !=null)
		 {
			 if (SessionStore.getBoolPreferenceValue(getActivity(), "is_checked_by_default")) {
				 mFilters.setOpenNow(filtersdb.isOpenNow());
				 mFilters.setFreeDelivery(filtersdb.isDeliveryFree());
				 mFilters.setCuisineFilter(filtersdb.getCuisines());
				 PricesFilter.options[] prices = PricesFilter.options.values();
				 List<PricesFilter.options> listAux = new ArrayList<PricesFilter.options>();
				 if (filtersdb.getPrices()!=null &&  filtersdb.getPrices().size()>0) {
					 // Matches each stored price number to enum options by value. For example, a
					 // stored list [2] adds the option whose getValue is 2. Numbers with no match
					 // are skipped, and a repeated stored number adds the option again.
					 for (int i = 0; i < filtersdb.getPrices().size(); i++) {
						 for (int j = 0; j < prices.length; j++) {
							 if (filtersdb.getPrices().get(i).intValue() == prices[j].getValue())
								 listAux.add(prices[j]);
						 }
					 }
				 }
					// Called even when the list is empty, so an empty stored price list replaces
					// any earlier price selection.
					mFilters.setPricesFilter(listAux);
					DistanceFilter.options[] aux = DistanceFilter.options.values();
					for(int i = 0; i < aux.length; i++) {
					if (aux[i].getValue() == filtersdb.getDistance()) {
						// Any stored distance other than "any" marks the distance as changed, so
						// getJSONToFilter sends the chosen option rather than the default radius.
						if (aux[i].toString().equals(DistanceFilter.options.any.toString()) == false)
							mFilters.getDistanceFilterOptions().changed = true;
						mFilters.setDistanceFilter(aux[i]);
					}
				}

				RatingFilter.options[] rat = RatingFilter.options.values();
				for (int i = 0; i < rat.length; i++) {
					// When no rating option matches the stored value, the current rating selection
					// is left unchanged; the two loops below follow the same rule.
					if (rat[i].getValue() == filtersdb.getRating()) {
						   mFilters.setRatingFilter(rat[i]);
					}
				}
				DeliveryMinimumFilter.options[] del = DeliveryMinimumFilter.options.values();
				for (int i = 0; i < del.length; i++) {
					if (del[i].getValue() == filtersdb.getDeliveryMinimum()) {
						mFilters.setDeliveryMinFilter(del[i]);
					}
				}
				EstimatedDeliveryFilter.options[] est = EstimatedDeliveryFilter.options.values();
				for(int i=0;i<est.length;i++) {
					if (est[i].getValue()==filtersdb.getEstimatedDelivery()) {
						mFilters.setEstimatedDeliveryFilter(est[i]);
					}
				}
			}

		 }

		// Applies the merged filters. mFilterListenerDefault then updates the count header and the
		// empty message.
		vRestaurantsAdapter.getFilter().filter(getJSONToFilter(), mFilterListenerDefault);

	}


	public void setCountRestosFound(int count) {

		// With changed filters the header reads, for example, "12 of 40 restaurants meet your
		// filters", where 40 is the size of the full search result.
		if(mFilters.hasFilterChanged()) {
			vRestosFound.setText(String.valueOf(count) + " of " + String.valueOf(mRestaurants.results.size())+ " restaurants meet your filters");
		}else {
			vRestosFound.setText(setTotalOfRestaurants(count));
		}
	}

	/**
	 * Builds "N restaurants found near X". With an address, X is the last ":"-separated part of
	 * its label, for example "Home:12 Main St" gives "12 Main St", or address1 when there is no
	 * label. Without an address, mLocation is reverse-geocoded on the calling thread, so it must
	 * not be null.
	 */
	private String setTotalOfRestaurants (int size) {

		 results = "";
		 if (mAddress != null) {
			int pos;
			 if (mAddress.label != null) {
				 String[] address = mAddress.label.split(":");
				 // The check matters because a label of just ":" splits into an empty array; in
				 // that case the text stays "". A label with no ":" splits into one element, and
				 // the whole label is used.
				 if (address.length > 0) {
					 pos = address.length - 1;
					 results = size + " restaurants found near " + address[pos];
				 }
			 }
			 else {
				 if (mAddress.address1 != null ) {
					 results = size + " restaurants found near " + mAddress.address1;
				 }
			 }

		}
		else {
			 Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(),
					 Locale.getDefault());
			 double lat = mLocation.getLatitude();
			 double lng = mLocation.getLongitude();
			 String add ="";
			 try {
				 List<android.location.Address> addresses =
						 geocoder.getFromLocation(lat, lng, 1);

				 if (addresses != null && addresses.size() > 0) {
					 android.location.Address address = addresses.get(0);
					 // The first address line is included only when getMaxAddressLineIndex is
					 // above zero. A null locality, region or postal code is printed by
					 // String.format as "null".
					 add = String.format(
							 "%s, %s, %s, %s",
							 address.getMaxAddressLineIndex() > 0 ? address
									 .getAddressLine(0) : "",
							 address.getLocality(),
							 address.getAdminArea(),
							 address.getPostalCode());
				 }
				 // When the geocoder finds nothing, the text still ends with "near " followed by
				 // nothing.
				 results = size + " restaurants found near " + add;

				 } catch	(IOException e) {
				 Log.d(tag, e.getMessage());
				 AppUtils.showToast(getActivity(), e.getLocalizedMessage(), 500);
			 }

		 }
		return results;
	}

	private boolean thereAreFavouriteRestos() {

		// An empty aux list means the adapter rows are the ones showing, so those are checked;
		// otherwise the aux list is checked. The first favourite found ends the search.
		if (RestaurantsAdapter.nAuxRestoList.isEmpty()) {

			for (int i = 0; i < vRestaurantsAdapter.getCount(); i++) {
				 if (vRestaurantsAdapter.getItem(i).favorite) {
					 return true;
				 }
			 }
			return false;
		}else {

			for (Restaurant res:RestaurantsAdapter.nAuxRestoList){
				if (res.favorite) {
					return true;
				}
			}
			return false;
		}

	}
	/**
	 * Binds the ListView to show results.
	 */
	public void initList(List<Restaurant> restos) {
		// Adds the footer, builds the adapter over restos and applies a fresh default filter. It
		// also wires the search field and the cancel button that shows or hides with it.
		Log.i(tag, "---- initList");
		// Inflated with no parent and added before setAdapter below, an order that older ListView
		// versions require for footers.
		vListFooter = getActivity().getLayoutInflater().inflate(R.layout.resto_list_bottom, null);
		if(null != vRestosList) {
			vRestosList.addFooterView(vListFooter);
		}

		// Handles a favourite toggle on a row. A logged-in user's request is sent at once.
		// Otherwise the toggle is stored as a runnable, the login screen opens, and onResume
		// replays it after login.
		RestaurantsAdapter.RestaurantListListener listenr = new RestaurantsAdapter.RestaurantListListener() {
			@Override
			public void onFavoriteChanged(final Restaurant item, final int pos, final boolean favoriteOn) {
				if(AppUtils.isLoggedIn(getActivity())) {
					doFavoriteRestaurant(item, favoriteOn, pos);
				}
				else {
					requestLogIn = true;
					mPostLoginRunnable = new Runnable() {
						@Override
						public void run() {
							if(AppUtils.isLoggedIn(getActivity())) {
								doFavoriteRestaurant(item, favoriteOn, pos);
							}
							requestLogIn = false;
						}
					};
					goToLogin(0);
				}
			}
		};

		// For takeout the list is reordered in place before the adapter receives it, so the first
		// rows shown already use the takeout order.
		if (mServiceType.equals(ServiceType.takeout)) {
			standartSortTakeout(restos);
		}

         // The service type is also assigned to a static field on the adapter, so it affects every
         // adapter instance.
         vRestaurantsAdapter =  new RestaurantsAdapter(getActivity(), restos, mWorkerRestoItems, listenr, getSelectedDate());
         RestaurantsAdapter.serviceType = mServiceType;
		 vRestosList.setAdapter(vRestaurantsAdapter);
		 vRestosList.setOnScrollListener(mOnScrollListener);
		 if(D) {
			Log.d(tag, "show list initializated");
		}

		// set filter By Default

		String  json = createFilter().toString();
		// Uses a new default JSON object, not mfilterJSON. Filter.filter runs asynchronously, so
		// the next line sees the previous filterResultCount, and mFilterListenerDefault corrects
		// the visibility when the pass ends.
		vRestaurantsAdapter.getFilter().filter(json, mFilterListenerDefault);
		showMatchResults(filterResultCount != 0 || !vRestaurantsAdapter.isEmpty());

		// The keyboard's search action runs doSearch through onEditorActionListener.
		vSearchView.setOnEditorActionListener(onEditorActionListener);
		vSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.VISIBLE);
			}
		});
		// When focus is lost, the cancel button stays visible only while the field still holds
		// text.
		vSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.VISIBLE);
				} else {
					if((vSearchView.getText().toString() == null) || (vSearchView.getText().toString().length() <= 0)) {
						getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.GONE);
					} else {
						getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Replaces the adapter contents with moreItems. Because the adapter is cleared whenever it
	 * holds rows, the list ends with exactly moreItems on any page. The scroll listener is
	 * detached while rows change and attached again at the end.
	 */
	public void bindList(List<Restaurant> moreItems) {
		Log.i(tag, "---- bindList");
		vRestosList.setOnScrollListener(null);
		// On page 1 the shared aux list is cleared too, and the list scrolls back to the top
		// below.
		if(mPage == 1) {
			vRestaurantsAdapter.clear();
			RestaurantsAdapter.nAuxRestoList.clear();
		}

		if(vRestaurantsAdapter.getCount() > 0) {
			vRestaurantsAdapter.clear();
		}

		if(moreItems != null) {
			for(Restaurant restaurant : moreItems) {
				vRestaurantsAdapter.add(restaurant);
			}
		}

		if(mPage == 1) {
			vRestosList.setSelection(0);
		}

		vRestosList.setOnScrollListener(mOnScrollListener);
	}

	/**
	 * Sends the favourite change with the stored access token and a progress dialog. On success it
	 * updates the local favorite flag and the counter. position is read against the aux list when
	 * that list is non-empty and holds the position, otherwise against the adapter.
	 */
	private void doFavoriteRestaurant(final Restaurant rest, final boolean favorite, final int position) {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),R.style.CustomDialogTheme);
		ServiceTask mTask = new ServiceTask(getActivity(),
				dialog,
				new RestaurantFavoriteAction(getActivity(),
						favorite,
						String.valueOf(rest.id),
						SessionStore.getPreferenceValue(getActivity(),
								"accessToken")));

		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				ApiResponse response = (ApiResponse) result;

			setFlagFavourite(favorite);

			// The aux row is changed first, then the adapter row found by getPosition, so both
			// lists agree on the flag.
			if (RestaurantsAdapter.nAuxRestoList.size() > 0 && position < RestaurantsAdapter.nAuxRestoList.size()) {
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
	 * Keeps the counter at zero or above: removing a favourite at zero leaves it at zero.
	 */
	private void setFlagFavourite(boolean f) {

     if (f) {
		 flagFavouriteCount = flagFavouriteCount + 1;
	 } else {
		 if (flagFavouriteCount >0) {
			 flagFavouriteCount=flagFavouriteCount-1;
		 }else {
			 flagFavouriteCount=0;
		 }
	 }
	}

	/**
	 * true shows the list scrolled to the top and hides the message; false hides the list and
	 * shows "No matching restaurants".
	 */
	private void showMatchResults(boolean show) {
      if (show) {
		  vRestosList.setVisibility(View.VISIBLE);
		  vRestosList.setSelection(0);//scrolls to top of list
		  vRestosList.smoothScrollToPosition(0);
		  noRestaurantsTv.setVisibility(View.GONE);
	  }else {
		  vRestosList.setVisibility(View.GONE);
		  noRestaurantsTv.setText("No matching restaurants");
		  noRestaurantsTv.setVisibility(View.VISIBLE);
	  }
	}

	/**
	 * Resets all four tab buttons to unselected grey, then marks only the one matching idButton.
	 * Any other id leaves all four unselected, and doSearchRestaurantes later reads this state.
	 */
	private void setSelectionTabs (int idButton) {
		vBtnMore.setSelected(false);
		vBtnMore.setBackgroundColor(getResources().getColor(R.color.grey_btn_end));
		vBtnMinimum.setSelected(false);
		vBtnMinimum.setBackgroundColor(getResources().getColor(R.color.grey_btn_end));
		vBtnDistance.setSelected(false);
		vBtnDistance.setBackgroundColor(getResources().getColor(R.color.grey_btn_end));
		vBtnYelp.setSelected(false);
		vBtnYelp.setBackgroundColor(getResources().getColor(R.color.grey_btn_end));

		switch (idButton) {
			case R.id.yelp_icon_btn:
				vBtnYelp.setSelected(true);
				vBtnYelp.setBackgroundColor(getResources().getColor(R.color.bluish_light));
				break;
			case R.id.minimum_btn:
				vBtnMinimum.setSelected(true);
				vBtnMinimum.setBackgroundColor(getResources().getColor(R.color.bluish_light));
				break;
			case R.id.distance_btn:
				vBtnDistance.setSelected(true);
				vBtnDistance.setBackgroundColor(getResources().getColor(R.color.bluish_light));
				break;
			case R.id.more_btn:
				vBtnMore.setSelected(true);
				vBtnMore.setBackgroundColor(getResources().getColor(R.color.bluish_light));
				break;
			default:
				break;
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Equals totalItemCount when the last row, footer included, is on screen. For example,
			// first 30, visible 10 and total 40 gives 40.
			final int lastInScreen = firstVisibleItem + visibleItemCount;

			if((lastInScreen == totalItemCount) && !mLoadingMoreDisabled) {
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Do nothing on scroll state change
		}
	};

	@Override
	public void onClick(View v) {
		// After any branch, the check at the end shows the list again if the adapter has rows but
		// both the list and the empty message are hidden.
		switch(v.getId()) {
		//clean  the text search
		case R.id.restosCancelSearchBtn:
			// Only a non-empty search field triggers the reset: paging, cuisine, the aux list and
			// the search flag are cleared, and the filter is rebuilt with an empty name.
			dismissKeyboard(v);
			getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.GONE);
			if((vSearchView.getText().toString() != null) && (vSearchView.getText().toString().length() > 0)) {
				vSearchView.setText("");
				mPage = 1;
				mCuisineType = null;
				mLoadingMoreDisabled = false;
				searchConstraint = "";
				RestaurantsAdapter.nAuxRestoList.clear();
				RestaurantsAdapter.isSearch(false);
				String value = getJSONToFilter();
				vRestaurantsAdapter.getFilter().filter(value, mFilterListenerDefault);
			}
			break;
		case R.id.filter_btn:
			// when starting filters, get all the info
			goToFilters(mRestaurants.facets.cuisineTypes, mServiceType, getSelectedDate(), mRadius, new RestaurantsFilterFragmentNew.OnFilterSelected() {
				@Override
				public void onDoneSelected(Filters filters) {
					vSearchView.setText("");
					searchConstraint = "";

					mFilters = filters; // hold filter input
					RestaurantsAdapter.nAuxRestoList.clear();
					countCuisineType = false;

					vRestaurantsAdapter.getFilter().filter(getJSONToFilter(), mFilterListenerDefault);
				}

				@Override
				public void onSwitchServiceType(ServiceType serviceType) {
					// switching type from filter fragment
					switchServiceType(serviceType, true);
				}
			}, loadedFiltersByDefault);
			// Set after the screen has been opened, so only the first opening after
			// onActivityCreated passes false.
			loadedFiltersByDefault=true;
			break;
		case R.id.yelp_icon_btn:
			// A tab that is already selected does nothing except refresh. Otherwise both the aux
			// list and the adapter are sorted with the same comparator, so row positions stay
			// paired.
			if (!vBtnYelp.isSelected()) {
				vSortOption = "";
				setSelectionTabs(R.id.yelp_icon_btn);
				mPage = 1;
				Comparator<Restaurant> comparatorRating = new Comparator<Restaurant>() {
					@Override
					public int compare(Restaurant lhs, Restaurant rhs) {
						// Comparing rhs to lhs gives descending ratings. For example, 4.5 comes
						// before 4.0, and two rows rated 4.0 with priorities 2 and 1 put the
						// priority-2 row first.
						int result = Float.valueOf(rhs.yelp_rating).compareTo(lhs.yelp_rating);
						if (result == 0) {
							result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
						}
						return result;
					}
				};
				showMatchResults(true);
				Collections.sort(RestaurantsAdapter.nAuxRestoList, comparatorRating);
				vRestaurantsAdapter.sort(comparatorRating);
			}
			vRestaurantsAdapter.notifyDataSetChanged();
			break;
		case R.id.minimum_btn:
			if (!vBtnMinimum.isSelected()) {
				vSortOption = "";
				setSelectionTabs(R.id.minimum_btn);
				mPage = 1;
				Comparator<Restaurant> comparatorMinimum= new Comparator<Restaurant>() {
					@Override
					public int compare(Restaurant lhs, Restaurant rhs) {
						// Ascending minimum order, with ties going to the higher sort_priority.
						int result = Float.valueOf(lhs.minimum_order).compareTo(rhs.minimum_order);
						if (result==0) {
							result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
						}
						return result;
					}

				};
				showMatchResults(true);
				Collections.sort(RestaurantsAdapter.nAuxRestoList, comparatorMinimum);
				vRestaurantsAdapter.sort(comparatorMinimum);
			}
			vRestaurantsAdapter.notifyDataSetChanged();
			break;
		case R.id.distance_btn:
			if (!vBtnDistance.isSelected()) {
				vSortOption = "";
				setSelectionTabs(R.id.distance_btn);
				mPage = 1;
				Comparator<Restaurant> comparatorDistance = new Comparator<Restaurant>() {
					@Override
					public int compare(Restaurant lhs, Restaurant rhs) {
						// Ascending distance, with ties going to the higher sort_priority.
						int result = Float.valueOf(lhs.distance).compareTo(rhs.distance);
						if (result==0) {
							result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
						}
						return result;
					}

				};
				showMatchResults(true);
				Collections.sort(RestaurantsAdapter.nAuxRestoList, comparatorDistance);
				vRestaurantsAdapter.sort(comparatorDistance);
			}
			vRestaurantsAdapter.notifyDataSetChanged();
			break;
		case R.id.more_btn:
			// Opens the sort list. The chosen key marks the more tab, is stored in vSortOption and
			// sorts the rows locally; an unknown key leaves the order unchanged.
			goToSort(vSortOption, mServiceType, new MoreSortsFragment.OnSortSelected() {

				@Override
				public void onSelected(SortType sortstype) {
					setSelectionTabs(R.id.more_btn);
					vSortOption = sortstype.type;
					switch (vSortOption) {
						case "newest":
							Comparator<Restaurant> comparatorNewest= new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) {
									// Larger created_at comes first, so the newest restaurants
									// lead.
									int result = Long.valueOf(rhs.created_at).compareTo(lhs.created_at);
									if (result == 0) {
										result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
									}
									return result;
								}

							};
							sortResto(comparatorNewest);
							break;
						case "delivery_fee":
							Comparator<Restaurant> comparatorDelivery= new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) {
									int result;

									// A missing delivery_fee is replaced by that restaurant's
									// ifIsNull value, so rows with and without a fee object still
									// compare in ascending order.
									if(lhs.delivery_fee == null && rhs.delivery_fee != null){
										result = Float.valueOf(lhs.ifIsNull).compareTo(rhs.delivery_fee.fixed);
									}else if(lhs.delivery_fee != null && rhs.delivery_fee == null) {
										result = Float.valueOf(lhs.delivery_fee.fixed).compareTo(rhs.ifIsNull);
									}else if(lhs.delivery_fee == null && rhs.delivery_fee == null){
										result = Float.valueOf(lhs.ifIsNull).compareTo(rhs.ifIsNull);
									}else {
										result = Float.valueOf(lhs.delivery_fee.fixed).compareTo(rhs.delivery_fee.fixed);
									}

									if (result==0) {
										result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
									}
									return result;
								}

							};
							sortResto(comparatorDelivery);
							break;
						case "alphabetical":
							Comparator<Restaurant> comparatorAlphabetical = new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) {
									// Case-sensitive String.compareTo: "Zeta" sorts before "alpha"
									// because uppercase letters have lower character values.
									int result = lhs.name.compareTo(rhs.name);
									if (result==0) {
										result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
									}
									return result;
								}

							};
							sortResto(comparatorAlphabetical);
							break;
						case "next_avaiable":
							Comparator<Restaurant> comparatorNext= new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) {
									// Earliest next_available comes first.
									int result = Long.valueOf(lhs.next_available).compareTo(rhs.next_available);
									if (result == 0) {
										result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
									}
									return result;
								}
							};
							sortResto(comparatorNext);
							break;
						case "recent_orders":
							Comparator<Restaurant> comparatorRecentOrders= new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) {
									// Most recently ordered comes first.
									int result = Double.valueOf(rhs.last_ordered_at).compareTo(lhs.last_ordered_at);
									if (result == 0) {
										result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
									}
									return result;
								}

							};
							sortResto(comparatorRecentOrders);
							break;
						case "popular":
							Comparator<Restaurant> comparatorPopularity= new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) {
									int result = Float.valueOf(rhs.popularity).compareTo(lhs.popularity);
									if (result == 0) {
										// Unlike the other keys, ties in popularity put the lower
										// sort_priority first.
										result = Double.valueOf(lhs.sort_priority).compareTo(rhs.sort_priority);
									}
									return result;
								}
							};
							sortResto(comparatorPopularity);
							break;
						case "favorites":
							Comparator<Restaurant> comparatorFavorite= new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) { int result = -2;
									if (lhs.favorite && rhs.favorite) {
										result = 0;
									} else if (lhs.favorite && !rhs.favorite) {
										result = -1;
									} else if (!lhs.favorite && rhs.favorite) {
										result = 1;
									} else if (!lhs.favorite && !rhs.favorite) {
										result = Double.valueOf(lhs.sort_priority).compareTo(rhs.sort_priority);
									}
									return result;
								}
							};
							sortResto(comparatorFavorite);
							break;
						case "cuisine_type":
							Comparator<Restaurant> comparatorCuisine= new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant lhs, Restaurant rhs) {
									// Orders by the cuisine text that getCuisineTypes returns,
									// ignoring case.
									return lhs.getCuisineTypes().compareToIgnoreCase(rhs.getCuisineTypes());
								}
							};
							sortResto(comparatorCuisine);
							break;
						case "default":
							// Clears the more tab. For takeout only the aux list is reordered in
							// place, while the adapter is just refreshed; for other types the rows
							// are sorted by earliest next_available, then by higher sort_priority.
							vBtnMore.setSelected(false);
							vBtnMore.setBackgroundColor(getResources().getColor(R.color.grey_btn_end));

							if (mServiceType.equals(ServiceType.takeout)) {
								standartSortTakeout(RestaurantsAdapter.nAuxRestoList);
							}else {
								Comparator<Restaurant> standard = new Comparator<Restaurant>() {
									@Override
									public int compare(Restaurant lhs, Restaurant rhs) {
										int result = Long.valueOf(lhs.next_available).compareTo(rhs.next_available);
										if (result == 0) {
											result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
										}
										return result;
									}
								};
								sortResto(standard);

							}


							break;

					}
					vRestaurantsAdapter.notifyDataSetChanged();
				}
			});
			break;
			default:
				super.onClick(v);
				break;
		}

		//verify do not exist filter results
		if (!vRestaurantsAdapter.isEmpty()){
		 if (vRestosList.getVisibility() != View.VISIBLE && noRestaurantsTv.getVisibility() != View.VISIBLE) {
			showMatchResults(true);
		}
		}
	}

	/**
	 * Sorts the adapter and the aux list with one comparator, so a position taken from either list
	 * points to the same restaurant in onItemClick and doFavoriteRestaurant.
	 */
	private void sortResto(Comparator comp) {
		showMatchResults(true);
		vRestaurantsAdapter.sort(comp);
		Collections.sort(RestaurantsAdapter.nAuxRestoList, comp);
		vRestaurantsAdapter.notifyDataSetChanged();
	}
	/**
	 * Converts hours to milliseconds; for example, 1 gives 3,600,000.
	 */
	public long getHourInMilis(long time) {
		long milis = 60L*60L*1000L;
		milis = milis * time;
		return milis;
	}

	/**
	 * Rebuilds the list in place with restaurants whose estimated delivery is under an hour away
	 * first, then the rest. Each group is sorted by ascending distance, then by higher
	 * sort_priority. For example, A due in 30 minutes at 5 units and B due in 2 hours at 1 unit
	 * gives A then B. The list must be mutable.
	 */
	public void standartSortTakeout(List<Restaurant> list) {
		ArrayList<Restaurant> minusOneHour = new ArrayList<>();
	    ArrayList<Restaurant> moreOneHour = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// getTimeInMillis counts from the epoch, so the restaurant's time zone does not change
			// this value.
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone(list.get(i).time_zone));
			long noww = now.getTimeInMillis();

			long resto = list.get(i).getEstimatedDeliveryDate().getTimeInMillis();

			long hour = getHourInMilis(1);

			// An estimate already in the past gives a negative difference and falls into the first
			// group.
			if (resto - noww < hour) {
             minusOneHour.add(list.get(i));
			} else {
             moreOneHour.add(list.get(i));
			}
		}

		Comparator<Restaurant> comparatorStandar= new Comparator<Restaurant>() {
			@Override
			public int compare(Restaurant lhs, Restaurant rhs) {
				int result = Float.valueOf(lhs.distance).compareTo(rhs.distance);
				if (result==0) {
					result = Double.valueOf(rhs.sort_priority).compareTo(lhs.sort_priority);
				}
				return result;
			}

		};

		Collections.sort(minusOneHour, comparatorStandar);
		Collections.sort(moreOneHour,comparatorStandar);
		list.clear();

		for (int i = 0; i < minusOneHour.size(); i++) {
			list.add(minusOneHour.get(i));

		}
		for (int j = 0; j < moreOneHour.size(); j++) {
			list.add(moreOneHour.get(j));
		}


	}
	// ----------- START NETWORK CALLS ---------------- // 
	/**
	 * Switches to the given service type, optionally searching again
	 */
	private void switchServiceType(final ServiceType newService, boolean doSearch) {
		// Stores the new type. When doSearch is true, it cancels the running search, resets paging
		// and the loading flag, and searches again. After success it updates the adapter's service
		// type, resets the cuisine counts and reapplies the current filters.
		mServiceType = newService;

		if(doSearch) {
			// clear previous task
			cancelWork(mTaskSearchRestos);
			// set the flag to alow searching
			mLoadingMoreDisabled = false;
			mPage = 1;

			doSearchRestaurantes(1, new finishWork() {
				@Override
				public void success() {
					vRestaurantsAdapter.setServiceType(newService);
					countCuisineType = true;
					vRestaurantsAdapter.getFilter().filter(RestaurantsFragmentNew.this.getJSONToFilter(), mFilterListenerDefault);
					vRestaurantsAdapter.notifyDataSetChanged();
				}
			});

		}

	}

	public void doSearch(CharSequence constraint) {
		// Searches by name only within the loaded rows, through the adapter filter. The name is
		// written into the shared mfilterJSON, so the current filter keys apply at the same time.
		mPage = 1;
		mLoadingMoreDisabled = false;
		RestaurantsAdapter.nAuxRestoList.clear();
		RestaurantsAdapter.isSearch(true);
		vRestaurantsAdapter.getFilter().filter(getJSONToFindByName(constraint+""), mFilterListenerDefault);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(tag, "---- onItemClick: " + RestaurantsAdapter.nAuxRestoList.size());

		if (RestaurantsAdapter.nAuxRestoList.size() > 0 && position < RestaurantsAdapter.nAuxRestoList.size()) {
			Restaurant r = RestaurantsAdapter.nAuxRestoList.get(position);
			goToRestaurant(r);
		} else if (position < vRestaurantsAdapter.getCount()) {
			Restaurant r = vRestaurantsAdapter.getItem(position);
			goToRestaurant(r);
		}
	}
	// ----------- END NETWORK CALLS ---------------- // 
	
	///----------- GETTERS & SETTERS  --------------///
	public CharSequence getSearchConstraint() {
		return searchConstraint;
	}

	public void setSearchConstraint(CharSequence searchConstraint) {
		this.searchConstraint = searchConstraint;
	}

	///----------- CANCEL WORK  --------------///
	@Override
	public void onDestroyView() {
		// Stops a running search so its callback does not rebind a list whose view is gone.
		super.onDestroyView();
		cancelWork(mTaskSearchRestos);	
	}


	//----------------------------------------//
	//-----------------START NAVIGATION-----------------//
	//----------------------------------------//

	private void goToRestaurant(final Restaurant r) {

		// With no selected date and delivery service, a restaurant whose estimated delivery falls
		// after the start of tomorrow is refused. A delivery estimate more than two hours away
		// needs confirmation, and continuing then uses the estimated date.
		if(getSelectedDate() == null) {
			if(ServiceType.delivery.equals(mServiceType)) {
				// Gives 00:00:01 on the next day in the device time zone; for example, at 15:20
				// today it is 00:00:01 tomorrow.
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.set(Calendar.HOUR_OF_DAY, 0);
				tomorrow.set(Calendar.MINUTE, 0);
				tomorrow.set(Calendar.SECOND, 1);
				tomorrow.add(Calendar.DAY_OF_YEAR, 1);

				if(tomorrow.before(r.getEstimatedDeliveryDate())) {
					showMessageDialog(getActivity(), "This restaurant is not available for delivery today", "Please search for another restaurant if you would like delivery today, or pick another day that you would like delivery from this restaurant");
					return;
				}
				SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm a", Locale.US);
				hourFormat.setTimeZone(TimeZone.getTimeZone(r.time_zone));
				// The comparison uses instants, so the restaurant's time zone affects only how the
				// hour text in the dialog is formatted.
				Calendar twoHoursAhead = Calendar.getInstance(TimeZone.getTimeZone(r.time_zone));
				twoHoursAhead.add(Calendar.HOUR_OF_DAY, 2);
				String estimatedDelivery = hourFormat.format(r.getEstimatedDeliveryDate().getTime());

				if(r.getEstimatedDeliveryDate().after(twoHoursAhead)) {

					String posBtn = "OK";
					String negBtn = "Cancel";
					ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {
						@Override
						public void onConfirm() {
							// OK - continue with the estimated delivery date
							actuallyGoToRestaurant(r, r.getEstimatedDeliveryDate());
						}

						@Override
						public void onCancel() {
							// default -  Do Not continue
						}
					};

					showConfimationDialog(getActivity(), "This restaurant is not available", "Sorry - this restaurant is not available until "
							+ estimatedDelivery
							+ " at the earliest. Click OK to continue ordering or click Cancel to select a different option.",
							posBtn, negBtn, callback);
					return;
				}
			}
		}
     /* A date was selected on the filter */
		else {
		 // With a selected date and delivery service, a date before next_available needs
		 // confirmation. A date earlier than the estimated delivery, compared down to the minute,
		 // needs confirmation too. For takeout only the second check applies.
		 if (ServiceType.delivery.equals(mServiceType)) {
			SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm a", Locale.US);
			hourFormat.setTimeZone(TimeZone.getTimeZone(r.time_zone));
			Calendar selectedDate = getSelectedDate();
			// Sets the restaurant's time zone on the Calendar returned by getSelectedDate;
			// before() still compares instants.
			selectedDate.setTimeZone(TimeZone.getTimeZone(r.time_zone));
			Calendar next_available = Calendar.getInstance(TimeZone.getTimeZone(r.time_zone));
			next_available.setTimeInMillis(r.next_available);
			String formatedDate = hourFormat.format(next_available.getTime());
			 if (selectedDate.before(next_available)) {

			 	String posBtn = "OK";
			 	String negBtn = "Cancel";
			 	ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {
			 		@Override
			 		public void onConfirm() {
			 			// OK - continue with the estimated delivery date
			 			actuallyGoToRestaurant(r, r.getEstimatedDeliveryDate());
			 		}

			 		@Override
			 		public void onCancel() {
			 			// default -  Do Not continue
			 		}
			 	};

			 	showConfimationDialog(getActivity(), "This restaurant is not available", "Sorry - this restaurant is not available until "
			 					+ formatedDate
			 					+ " at the earliest. Click OK to continue ordering or click Cancel to select a different option.",
			 			posBtn, negBtn, callback);
			 	return;

			 }

			Log.d(tag, "Checking if the delivery/takeout date is the same as the requested");
			UpToMinutesDateTimeComparator comp = new UpToMinutesDateTimeComparator();
				 Calendar estimatedDelivery = r.getEstimatedDeliveryDate();
				 // Negative when the selected date is earlier than the estimate in year, month,
				 // day, hour or minute. The dialog offers to move the time to the estimate.
				 if(comp.compare(getSelectedDate(), estimatedDelivery) < 0) {
					 try {
						 String restoDeliveryDate = CheckoutFragment.dateFormat.format(r.getEstimatedDeliveryDate().getTime());

						 String posBtn = "OK";
						 String negBtn = "Cancel";
						 ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {
							 @Override
							 public void onConfirm() {
								 // OK - continue with the estimated delivery date
								 actuallyGoToRestaurant(r, r.getEstimatedDeliveryDate());
							 }

							 @Override
							 public void onCancel() {
								 // default -  Do Not continue
							 }
						 };

						 showConfimationDialog(getActivity(), "This restaurant is not available for delivery today", "The delivery time will need to be moved to "
										 + restoDeliveryDate
										 + " to continue working with this restaurant. Click OK to proceed. Or hit Cancel to keep your originally requested time and then select a different restaurant.",
								 posBtn, negBtn, callback);
					 } catch(Exception e) {
					 }
				 	return;
				 }
		 	} else
		    if (ServiceType.takeout.equals(mServiceType)) {
			 	 //check equal of fields selected
				Log.d(tag, "Checking if the takeout date is the same as the requested");
				UpToMinutesDateTimeComparator comp = new UpToMinutesDateTimeComparator();
				Calendar estimatedDelivery = r.getEstimatedDeliveryDate();
				  if(comp.compare(getSelectedDate(), estimatedDelivery) < 0) {
					   try {
						   String restoDeliveryDate = CheckoutFragment.dateFormat.format(r.getEstimatedDeliveryDate().getTime());

						   String posBtn = "OK";
						   String negBtn = "Cancel";
						   ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {
							   @Override
							   public void onConfirm() {
								   // OK - continue with the estimated delivery date
								   actuallyGoToRestaurant(r, r.getEstimatedDeliveryDate());
							   }

							   @Override
							   public void onCancel() {
								   // default -  Do Not continue
							   }
						   };

						   showConfimationDialog(getActivity(), "Message", "The takeout time will need to be moved to "
										   + restoDeliveryDate
										   + " to continue working with this restaurant. Click OK to proceed. Or hit Cancel to keep your originally requested time and then select a different restaurant.",
								   posBtn, negBtn, callback);
						   } catch(Exception e) {
						   }
						   return;
					   }



		}

               }

		// Reached when no check stopped navigation; the selected date, possibly null, is passed
		// on.
		actuallyGoToRestaurant(r, getSelectedDate());
	}

	/**
	 * Checks for a pending cart of restaurant r before opening it
	 * @param r
	 * @param date
	 */
	private void actuallyGoToRestaurant(final Restaurant r, final Calendar date) {
		// Saved carts are read as two lists kept per user, where index i pairs a cart id with a
		// restaurant id. If this restaurant has a saved cart, the user chooses between starting a
		// new cart and resuming the old one; otherwise the restaurant opens directly.
		String uId = AppUtils.getUserId(getActivity());
		List<Long> cartIds = SessionStore.readList(getActivity(), "savedCarts",uId);

		// Check if we have any pending carts
		if( (cartIds == null) || (cartIds.size() == 0)) {
			// No pending carts simply go
			doGoToRestaurant(r, date);
		}
		else {
			List<Long> restoIds = SessionStore.readList(getActivity(), "savedCartsRestoIds", uId);
			int pendingCartIdIndex = isTherePendingCart(r, restoIds);

			// An index beyond the cart id list counts as no pending cart.
			if((pendingCartIdIndex != -1) && (pendingCartIdIndex < cartIds.size())) {
				final Long pendingCartId = cartIds.get(pendingCartIdIndex);
				Log.i(tag, "There's a pending cart");

				ConfirmationCancelCallback cback = new ConfirmationCancelCallback() {
					@Override
					public void onConfirm() {
						// OK - start a new cart
						SessionStore.removePreference(getActivity(), "cartId");
						SessionStore.removePreference(getActivity(), "cartServiceId");
						SessionStore.removeSavedCart(getActivity(), pendingCartId, uId);

						doGoToRestaurant(r, date);
					}

					@Override
					public void onCancel() {
						// default -  Go Back to previous cart:
						SessionStore.setLongPreferenceValue(getActivity(), "cartId", pendingCartId);
						// Resuming stores the saved cart id and the paired restaurant id as the
						// current cart. It then updates the cart's delivery date and opens the
						// restaurant only if that update succeeds.
						SessionStore.setIntPreferenceValue(getActivity(), "cartServiceId", restoIds.get(pendingCartIdIndex).intValue());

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

				showConfimationDialog(getActivity(), "Resume Cart", "Would you like to start a new cart or resume a previous cart from " + r.name, "Start a new cart", "Resume previous cart", cback);
			}
			else {
				doGoToRestaurant(r, date);
			}
		}
	}

	/**
	 * Goes to restaurant detail screen
	 * @param r
	 * @param date
	 */
	private void doGoToRestaurant(final Restaurant r, final Calendar date) {
		// The device location takes precedence when present; otherwise the address is passed on.
		if(getLocation() != null) {
			goToRestaurant(0, r, getLocation(), date);
		}
		else {
			goToRestaurant(0, r, getAddress(), date);
		}

		// Makes onCreate keep the adapter's filter constraint when this fragment is shown again.
		getArguments().putBoolean("clearFilters", false);
	}

	/**
	 * Look for a pending cart for restaurant r
	 * @param r
	 * @param restoIds
	 * @return index of the cartId for restaurant r. -1 if not found
	 */
	private int isTherePendingCart(final Restaurant r, final List<Long> restoIds) {
		// Returns the first matching index; for example, ids [7, 12, 12] and restaurant 12 give 1.
		int index = 0;
		for(Long rid : restoIds) {
			if(rid.longValue() == r.id) {
				return index;
			}
			index++;
		}

		Log.d(tag, "Didn' t find a pending cart for the restaurant:" + String.valueOf(r.id));
		return -1;
	}


	//-----------------START GET MORE RESTAURANTS-----------------//

	private void doSearchRestaurantes(int page, final finishWork callback) {
		// Runs only while mLoadingMoreDisabled is false, then sets it to true until a reply
		// arrives. A progress dialog appears only for page 1. Success rebinds the list and stores
		// the result in the arguments, and failure resets the flag so a later call can search
		// again.
		Log.d(tag,"----DO SEARCH ------");

		if(!mLoadingMoreDisabled) {
			mLoadingMoreDisabled = true;
			cancelWork(mTaskSearchRestos);
			WaiterProgressDialog dialog = null;
			if(page == 1) {
				dialog = new WaiterProgressDialog(getActivity(),R.style.CustomDialogTheme);
				dialog.setMessage("Loading");
			}
			mTaskSearchRestos = new ServiceTask(getActivity(), dialog, new SearchRestaurantsAction(getActivity()));

			mTaskSearchRestos.setCallback(new TaskCallback<Result>() {
				@Override
				public void success(Context context, Result result) {
					SearchRestaurantsResult sResult = (SearchRestaurantsResult) result;
					bindList(sResult.results);
					showMatchResults(!sResult.results.isEmpty());
					mRestaurants = sResult;
					// Keeps the arguments in step with the latest result, which is what onCreate
					// reads.
					getArguments().putSerializable("restaurants", sResult);
					Log.i(tag, "The facets are " + String.valueOf(mRestaurants));
					// For example, per_page 400 with 120 results removes the footer and leaves the
					// flag true, so later calls do nothing until switchServiceType or doSearch
					// resets it.
					if(sResult.per_page > sResult.results.size()) {
						mLoadingMoreDisabled = true;
						vRestosList.removeFooterView(vListFooter);
					}
					else {
						mLoadingMoreDisabled = false;
					}
					callback.success();
				}

				@Override
				public void fail(Context context, Throwable caught) {
					onFail(context, caught);
					mLoadingMoreDisabled = false;
				}
			});

			//Default Sort
			Enum<SortSearchRestaurants> sort =  SortSearchRestaurants.default_sort;



			// Later checks win, but setSelectionTabs leaves at most one tab selected, so only one
			// of these blocks sets the sort. An unknown key keeps default_sort.
			if (vBtnMore.isSelected()) {
				if (vSortOption.equals("default")) {
					sort = SortSearchRestaurants.default_sort;
				}
				if (vSortOption.equals("newest")) {
					sort = SortSearchRestaurants.newRest;
				} else if (vSortOption.equals("delivery_fee")) {
					sort = SortSearchRestaurants.delivery_fee;
				} else if (vSortOption.equals("alphabetical")) {
					sort = SortSearchRestaurants.name;
				} else if (vSortOption.equals("next_avaiable")) {
					sort = SortSearchRestaurants.next_avaiable;
				} else if (vSortOption.equals("recent_orders")) {
					sort = SortSearchRestaurants.recent_orders;
				} else if (vSortOption.equals("popular")) {
					sort = SortSearchRestaurants.popularity;
				} else if (vSortOption.equals("favorites")) {
					sort = SortSearchRestaurants.favorites;
				} else if (vSortOption.equals("cuisine_type")) {
					sort = SortSearchRestaurants.cuisine_type;
				}
			}

			if (vBtnMinimum.isSelected()) {
				sort = SortSearchRestaurants.minimum_order;
			}

			if (vBtnDistance.isSelected()) {
				sort = SortSearchRestaurants.distance;
			}

			if (vBtnYelp.isSelected()) {
				sort = SortSearchRestaurants.rating;
			}

			Double noCoordinate = null;
			ApiParam latitude = ApiParam.makeParam("latitude", noCoordinate);
			ApiParam longitude = ApiParam.makeParam("longitude", noCoordinate);
			String zipCode = null;
			String address1 = null;
			String city = null;
			String state = null;

			// Address fields take precedence; latitude and longitude are filled only when there is
			// no address. With neither, all location parameters stay null and an error is logged.
			if(getAddress() != null) {
				Address address = getAddress();
				address1 = address.address1;
				zipCode = address.postal_code.name;
				if(address.city != null) {
					city = address.city.name;
				}
				if(address.state != null) {
					state = address.state.name;
				}

			}
			else if(getLocation() != null) {
				latitude = ApiParam.makeParam("latitude", Double.valueOf(getLocation().getLatitude()));
				longitude = ApiParam.makeParam("longitude", Double.valueOf(getLocation().getLongitude()));
			}
			else {
				Log.e(tag, "There's no address and no current location to search with.");
			}
			
			String nullParam = null;
			ApiParam accessToken;
			ApiParam clientId;
			ApiParam clientSecret;
			// A logged-in user sends the oauth token with null client fields; otherwise the client
			// id and secret are sent with a null token.
			if(AppUtils.isLoggedIn(getActivity())) {
				accessToken = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
				clientId = ApiParam.makeParam("client_id", nullParam);
				clientSecret = ApiParam.makeParam("client_secret", nullParam);
			}
			else {
				accessToken = ApiParam.makeParam("oauth_token", nullParam);
				clientId = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
				clientSecret = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
			}

			ApiParam address1Param = ApiParam.makeParam("address1", address1);
			ApiParam cityParam = ApiParam.makeParam("city", city);
			ApiParam stateParam = ApiParam.makeParam("state", state);
			ApiParam zipCodeParam = ApiParam.makeParam("zip_code", zipCode);

			ServiceType type = mServiceType;
			ApiParam typeParam = ApiParam.makeParam("type", type.toString());
			ApiParam sortParam = ApiParam.makeParam("sort", sort.toString());
			// page is always sent as 1 and radius as 15; the page argument only decides whether
			// the progress dialog is shown.
			ApiParam pageParam = ApiParam.makeParam("page", Integer.valueOf(1));
			ApiParam perPageParam = ApiParam.makeParam("per_page", Integer.valueOf(RESULT_PER_PAGE));
			ApiParam searchParam = ApiParam.makeParam("query",vSearchView.getText().toString());
			Log.d(tag,"Cusine Type Name"+mCuisineType);
			ApiParam favoritesParam = ApiParam.makeParam("favorites", mCuisineType != null && "My Favorite Restaurants".equals(mCuisineType.name) ? "true" : "false");
			ApiParam radiusParam = ApiParam.makeParam("radius", Integer.valueOf(15));
			if(getSelectedDate() != null){
				Log.i(tag, "Searching for a later date ");
				// Converts milliseconds to whole seconds; for example, 1,700,000,000,999 ms
				// becomes 1,700,000,000.
				ApiParam timeParam = ApiParam.makeParam("time", Long.valueOf(getSelectedDate().getTimeInMillis() / 1000L));

				mTaskSearchRestos.execute(
						clientId,
						clientSecret,
						accessToken,
						address1Param,
						cityParam,
						stateParam,
						zipCodeParam,
						typeParam,
						sortParam,
						pageParam,
						perPageParam,
						favoritesParam,
						timeParam,
						radiusParam,
						latitude,
						longitude,
						searchParam
				);
			}else {
				mTaskSearchRestos.execute(
						clientId,
						clientSecret,
						accessToken,
						address1Param,
						cityParam,
						stateParam,
						zipCodeParam,
						typeParam,
						sortParam,
						pageParam,
						perPageParam,
						favoritesParam,
						radiusParam,
						latitude,
						longitude,
						searchParam
				);
			}

		}
	}



	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			// Only the keyboard's search action is handled; returning false for the others lets
			// the field handle them as usual.
			case EditorInfo.IME_ACTION_SEARCH:
				// Run search
				dismissKeyboard(v);
				getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.VISIBLE);
				// Stores the typed text so doSearch and later screens see the same constraint.
				searchConstraint = v.getText();
				doSearch(searchConstraint);
				return true;
			default:
				return false;				
			}
		}
	};

	/**
	 * Runs after each adapter filter pass. It resets cuisine counts once if flagged, records the
	 * row count, switches between the list and the empty message, and rewrites the header, which
	 * may geocode when filters are unchanged.
	 */
	final Filter.FilterListener mFilterListenerDefault = new Filter.FilterListener() {
		@Override
		public void onFilterComplete(int count) {

			if (countCuisineType) {
				vRestaurantsAdapter.setCuisineTypeCount(null);
				countCuisineType = false;
			}
			filterResultCount = count;
			showMatchResults(count != 0);
			setCountRestosFound(count);
		}
	};


	// Creates the JSON that filters the list of Restaurants

	private JSONObject createFilter () {
		// Baseline constraint containing every key: an empty name, the radius as distance for
		// takeout or "" otherwise, empty cuisine and price arrays, false switches, and "" for
		// rating, minimum and estimated delivery.
		JSONObject filter = new JSONObject();
		try {
			filter.put("name", "");
			if (mServiceType.equals(ServiceType.takeout)) {
				filter.put("distance",mFilters.getDistanceFilterOptions().mRadius);
			}else {
				filter.put("distance","");
			}
			JSONArray cuisines= new JSONArray();
			filter.put("cuisines",cuisines);
			JSONArray prices = new JSONArray();
			filter.put("prices", prices);
			filter.put("open_now",false);
			filter.put("free_delivery",false);
			filter.put("rating","");
			filter.put("delivery_minimum","");
			filter.put("estimated_delivery","");
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return filter;
	}

	// get all the selected filters apply them to mfilterJSON
	private String getJSONToFilter() {

		// Merges mFilters into mfilterJSON. Keys whose selection is null keep whatever value they
		// held before, while name is always reset to "".
		try {

			 mfilterJSON.put("name","");
			// For takeout with a positive radius and no distance picked, the radius is sent; for
			// example, radius 3 gives "distance":3. Otherwise the selected option's value is used
			// when one exists.
			if( (mServiceType.equals(ServiceType.takeout))  && (mFilters.getDistanceFilterOptions().mRadius >0 && !mFilters.getDistanceFilterOptions().changed))  {
				mfilterJSON.put("distance", mFilters.getDistanceFilterOptions().mRadius);
			}else if (mFilters.getDistanceFilterSelected()!=null){
				mfilterJSON.put("distance", mFilters.getDistanceFilterSelected().getValue());
			}

			if (mFilters.getDeliveryMinFilterSelected()!=null) {
				mfilterJSON.put("delivery_minimum", mFilters.getDeliveryMinFilterSelected().getValue());
			}
			JSONArray prices = new JSONArray();

			if (mFilters.getPricesFilterSelected().size()>0) {
				for (int i = 0; i < mFilters.getPricesFilterSelected().size(); i++) {
					prices.put(mFilters.getPricesFilterSelected().get(i).getValue());
				}
			}
			mfilterJSON.put("prices",prices);
			if (mFilters.getRatingOptionSelected()!=null) {
				mfilterJSON.put("rating", mFilters.getRatingOptionSelected().getValue());
			}
			if (mFilters.getEstimatedDeliveryFilterSelected()!=null) {
				mfilterJSON.put("estimated_delivery",mFilters.getEstimatedDeliveryFilterSelected().getValue());
			}
			mfilterJSON.put("open_now",mFilters.getOpenNow());
			mfilterJSON.put("free_delivery",mFilters.getFreeDelivery());

			JSONArray cuisines = new JSONArray();
			// A null cuisine selection keeps the previous array, a selection with names replaces
			// it, and an empty selection writes an empty array.
			if (mFilters.getCuisineFilterSelected()!=null) {

				if (mFilters.getCuisineFilterSelected().size() > 0) {
					for (int i = 0; i < mFilters.getCuisineFilterSelected().size(); i++) {
						cuisines.put(mFilters.getCuisineFilterSelected().get(i).name);
					}

					if (cuisines.length()>0) {
						mfilterJSON.put("cuisines",cuisines);
					}
				}else {
					mfilterJSON.put("cuisines",cuisines);
				}
			}


		} catch (JSONException e) {
			e.printStackTrace();
			Log.w(tag,e.getMessage());
		}
       return mfilterJSON.toString();

	}

	public String getJSONToFindByName(String val) {
		// name refers to the same object as mfilterJSON, so the name written here stays there
		// until getJSONToFilter resets it, and every other current filter key is sent with it.
		JSONObject  name = mfilterJSON;
			try {
			name.put("name", val);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.w(tag,e.getMessage());
		}
	return name.toString();

}

	private boolean areFiltersSelected() {
		return false;
	}
	/**
	 * Compares year, month, day, hour and minute as read in each calendar's own time zone,
	 * ignoring seconds and milliseconds. For example, 18:30:59 against 18:30:00 gives 0, and 18:29
	 * against 18:30 gives -1.
	 */
	public class UpToMinutesDateTimeComparator implements Comparator<Calendar> {
	@Override
	public int compare(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) ? c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR) :
				c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH) ? c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH) :
						c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH) ? c1.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH) :
								c1.get(Calendar.HOUR_OF_DAY) != c2.get(Calendar.HOUR_OF_DAY) ? c1.get(Calendar.HOUR_OF_DAY) - c2.get(Calendar.HOUR_OF_DAY) :
										c1.get(Calendar.MINUTE) - c2.get(Calendar.MINUTE);
	}
}


}
