/*
 * Shows a restaurant's menu as a list under a header with its logo, address, cuisine and estimated
 * delivery or ready time. onCreate sets up the image loader. onCreateView keeps the inflater and
 * list. onActivityCreated then shows placeholder sections and fetches the menu, or rebinds stored
 * data if the view is being recreated. After the fetch, bindList puts three derived sections
 * first: favourites, previous items and up to five popular items. The remaining sections follow,
 * filtered by estimated delivery time, service type and deliverer. Tapping a section goes to login
 * or to its items. mSections and mItems hold the fetched and displayed lists across view
 * recreation.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.adapters.MenuSectionAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

public class RestaurantFragment extends BaseFragment implements View.OnClickListener {

	private String tag = this.getClass().getSimpleName();

	private ListView menuList;

	/**
	 * Sized to the header image dimensions and cached under "restos"; only addRestoHeader loads
	 * images with it.
	 */
	private ImageFetcher mWorkerRestoItems;
	/**
	 * Null until the first menu fetch succeeds; the filters remove hidden sections from this same
	 * list in place, so it holds only sections that passed them.
	 */
	protected List<MenuSection> mSections;
	private LayoutInflater mInflater;
	private ServiceTask mTask;
	
	private MenuSection mFavoritesSection;
	private MenuSection mPreviousSection;
	/**
	 * The list handed to the adapter: the three derived sections followed by the filtered server
	 * sections.
	 */
	private List<MenuSection> mItems;
	
	/**
	 * Three factories differ only in how the user's place is given (address, existing cart, or
	 * device location); each also stores the restaurant, date and tab.
	 */
	public static RestaurantFragment newInstance(int tab, Address add, Restaurant resto, Calendar date) {
        Bundle args = new Bundle();
        args.putSerializable("resto", resto);
        args.putSerializable("address", add);
        args.putSerializable("date", date);
        args.putInt("tab", tab);
        
        RestaurantFragment f = new RestaurantFragment();
        f.setArguments(args);
        return f;
    }
    
    public static RestaurantFragment newInstance(int tab, Restaurant r, Calendar date, Cart cart) {
        Bundle args = new Bundle();
        args.putSerializable("resto", r);
        args.putSerializable("cart", cart);
        args.putSerializable("date", date);
        args.putInt("tab", tab);
        
        RestaurantFragment f = new RestaurantFragment();
        f.setArguments(args);
        return f;
    }
    
    public static RestaurantFragment newInstance(int tab, Location loc, Restaurant r, Calendar date) {
        Bundle args = new Bundle();
        args.putSerializable("resto", r);
        args.putSerializable("date", date);
        args.putInt("tab", tab);
        args.putParcelable("location", loc);
        
        RestaurantFragment f = new RestaurantFragment();
        f.setArguments(args);
        return f;
    }

    /** Activity Overrides **/

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int mImgRestoWidth = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
		int mImgRestoHeight = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);
        
        mWorkerRestoItems = new ImageFetcher(getActivity(), mImgRestoWidth, mImgRestoHeight);			
		mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
		mWorkerRestoItems.setImageFadeIn(true);
        
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mInflater = inflater;	
        final View view = inflater.inflate(R.layout.fgmt_resto, container, false);
        menuList = (ListView)view.findViewById(R.id.listView1);

        return view;
    }
    
    @Override
	protected String getAnalyticsName() {
		return "Menu Screen";
	}

	@Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation a placeholder list is shown before the fetch; on view recreation the
        // new ListView has no header, so the stored list is rebound with one.
        if (mSections == null) {
            initList();
            doGetMenu();
        } else {
        	if(mItems != null) bindList(mItems, true);
        	else bindList(mSections, true);
        }
    }
    
    @Override
    protected String getActionBarTitle() {
    	return getRestaurant().name;
    }
    
    @Override
    protected boolean hasActionBar() {
        return true;
    }
    
    /** View.OnClick Overrides **/

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
        case R.id.actionbar_right_custom_btn:
        	// Only a confirmed dialog places the call.
        	showConfimationDialog(getActivity(), "Do you want to call?", " 1-555-010-0100?", new ConfirmationCallback() {
				@Override
				public void onConfirm() {
					AppUtils.makeCall(getActivity(), "15550100100");
					
				}
			});      
            break;
        default:
            super.onClick(v);
            break;
        }
    }

	@Override
	protected boolean hasCustomRightButton() {
		return true;
	}
	
	/**
	 * Make get menu task
	 */
	private void doGetMenu(){
		final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
    	
		mTask = new ServiceTask(getActivity(), dialog, new MenuAction(getActivity(), getRestaurant().menu_id));

		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);		
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "Got the menu list");
				MenuResult res = (MenuResult) result;

				List<MenuSection> sections = res.getSections();
				// No header is added here because initList already added one before the fetch.
				bindList(sections, false);
				mSections = sections;
			}
			
		});
		// Logged-in users send their stored access token; others send client id and secret
		// instead. All three params are always sent, with the unused ones null.
		String oauthToken=null;
		String client_id=null;
		String client_secret=null;
		if(AppUtils.isLoggedIn(getActivity())){
			oauthToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
			client_id = null;
			client_secret = null;
		}
		else{
			oauthToken = null;
			client_id = "YOUR_CLIENT_ID";
			client_secret = "YOUR_CLIENT_SECRET";
		}
		final ApiParam oauthTokenParam = ApiParam.makeParam("oauth_token", oauthToken);
		final ApiParam clientIdParam = ApiParam.makeParam("client_id", client_id);
		final ApiParam clientSecParam = ApiParam.makeParam("client_secret", client_secret);
		mTask.execute(clientIdParam, clientSecParam, oauthTokenParam); 
	}
	
	/**
	 * Builds placeholder sections from an empty list, so favourites, previous and popular start
	 * empty; it also adds the header that later binds rely on.
	 */
	private void initList() {
		addRestoHeader(getRestaurant());
		List<MenuSection> items = new LinkedList<MenuSection>();
		
		mFavoritesSection = getFavoritesMenuSection(items);
		items.add(mFavoritesSection);
		
		mPreviousSection = getPreviousMenuSection(items);
		items.add(mPreviousSection);
		
		MenuSection mPopularItemsSection = new MenuSection("Popular Items");
		items.add(mPopularItemsSection);
			
		MenuSectionAdapter adapter = new MenuSectionAdapter(getActivity(), items);
		menuList.setAdapter(adapter);
		
	}
	
	/**
	 * Uses the cart's estimated delivery date if there is a cart, else the restaurant's, else the
	 * current time.
	 */
	private List<MenuSection> hideItemsUnavailableAtEDT(List<MenuSection> sections){
		Restaurant restaurant = getRestaurant();
		Calendar estimatedDeliveryTime=Calendar.getInstance();
		if(this.getCart() != null){
			Cart vcsCart = getCart();
			estimatedDeliveryTime = vcsCart.getEstimatedDeliveryDate();
		}
		else if(restaurant != null)
			estimatedDeliveryTime = restaurant.getEstimatedDeliveryDate();
		Formatter fmt = new Formatter(); 
		// %tT gives "HH:MM:SS", so splitting on ":" yields hours, minutes and seconds.
		fmt.format("%tT\n", estimatedDeliveryTime);
		String[] time = fmt.toString().split(":");
		fmt.close();
		Integer.valueOf(time[0]);
		Integer.valueOf(time[1]);
		ArrayList<MenuSection> sectionsToRemove = new ArrayList<MenuSection>();
		for (MenuSection mSection : sections) {
			int startTime = mSection.getStartTime();
			int endTime = mSection.getEndTime();
			// Joins hours and minutes as text, so 09:45 becomes "0945" and parses to 945, which is
			// compared directly with the section's start and end values.
			int edt = Integer.valueOf(time[0]+time[1]);
			Log.d(tag,"Estimated delivery time: " + edt);
			Log.d(tag,"Start time: " + startTime);
			Log.d(tag,"End time: " + endTime);
			// A zero start or end means no bound on that side; with both zero the section is
			// always kept. For example, start 1100 and end 1500 with edt 945 removes the section.
			if(startTime != 0 && endTime != 0) 
				if(edt < startTime || edt > endTime)
					sectionsToRemove.add(mSection);
			if(startTime == 0 && endTime != 0)
				if(edt > endTime)
					sectionsToRemove.add(mSection);
			if(startTime != 0 && endTime == 0)
				if(edt < startTime)
					sectionsToRemove.add(mSection);
		}
		// Removes from the caller's list in place and returns that same list.
		sections.removeAll(sectionsToRemove);
		return sections;
	}

	private void bindList(List<MenuSection> sections, boolean addHeader){
		if(addHeader) addRestoHeader(getRestaurant());
		
		// A non-null mItems means sections is a list this method built earlier, whose first three
		// entries are the derived sections; dropping them stops them being treated as server
		// sections and duplicated.
		if (mItems != null) {
			Log.i(tag, "Removing sections ...");
			// I have already dealt with them, so let's remove them from the list
			sections.remove(0);
			sections.remove(0);
			sections.remove(0);
		}
		
		List<MenuSection> items = new LinkedList<MenuSection>();
		
		// The derived sections are built before any filtering, so they can include items from
		// sections that are hidden below.
		mFavoritesSection = getFavoritesMenuSection(sections);
		items.add(mFavoritesSection);
		
		mPreviousSection = getPreviousMenuSection(sections);
		items.add(mPreviousSection);
		
		MenuSection mPopularItemsSection = getPopularMenuSection(sections);
		items.add(mPopularItemsSection);
		//hiding sections whithout delivery at edt, then by service type and by deliverer
		items.addAll(hideSextionsByDeliverer(hideSectionsByServiceType(hideItemsUnavailableAtEDT(sections))));
		
		mItems = items;
		
		final MenuSectionAdapter adapter = new MenuSectionAdapter(getActivity(), mItems);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int pos, final long arg3) {
				final boolean isLoggedIn = AppUtils.isLoggedIn(getActivity());
				
				// Position 0 is the header view, so adapter indices are pos-1.
				if (pos >= 1) {

					MenuSection item = adapter.getItem(pos-1);
					String sectionName = item.getName();
					
					//only show favorite items, and previous items if the user is logged in.
					if ((sectionName.equals("My Favorite Items") || sectionName.equals("Previous Items")) && !isLoggedIn){
						goToLogin(getTab());
					} else if(item.getItems()==null){
						Log.d(tag, "Null item");
					} else if (getCart() == null)
					{
						// Without a cart, a device location takes precedence over a saved address.
						if(getLocation()!=null)
							goToMenuItems(getTab(), getLocation(), getRestaurant(), adapter.getItem(pos-1), getSelectedDate());
						else
							goToMenuItems(getTab(), getAddress(), getRestaurant(), adapter.getItem(pos-1), getSelectedDate());
					}
					else
					{
						goToMenuItems(getTab(), getRestaurant(), adapter.getItem(pos-1), getSelectedDate(), getCart());
					}
					
				} else {
					Log.w(tag, "click on header view?");
				}
			}
		});
		adapter.notifyDataSetChanged();
	}

	
	private List<MenuSection> hideSectionsByServiceType(List<MenuSection> sections){
		ArrayList<MenuSection> sectionsToRemove = new ArrayList<MenuSection>();
		for (MenuSection section : sections) {
			// Sections with no service types are kept; otherwise a section stays only if the
			// restaurant's service type is in its list.
			if(section.getServiceTypes() != null){
				if(!Arrays.asList(section.getServiceTypes()).contains(getRestaurant().service_type))
					sectionsToRemove.add(section);
			}
		}
		sections.removeAll(sectionsToRemove);
		return sections;
	}
	
	private List<MenuSection> hideSextionsByDeliverer(List<MenuSection> sections){
		ArrayList<MenuSection> sectionstoRemove = new ArrayList<MenuSection>();
		for (MenuSection section : sections) {
			// Sections with no deliverer are always kept. For "vcs" a section must list "waiter".
			// For "takeout" any section listing "waiter" or "restaurant" is dropped. For
			// "delivery" a section must list "restaurant". Any other service type keeps
			// everything.
			if(section.getDeliverer()!=null){
				if(getRestaurant().service_type.equals("vcs")){
					if(!section.getDeliverer().contains("waiter")){
							sectionstoRemove.add(section);
					}
				}
				if(getRestaurant().service_type.equals("takeout")){
					if(section.getDeliverer().contains("waiter") || section.getDeliverer().contains("restaurant") ){
						sectionstoRemove.add(section);
					}
				}
				if(getRestaurant().service_type.equals("delivery")){
					if(!section.getDeliverer().contains("restaurant")){
						sectionstoRemove.add(section);
					}
				}
			}

		}
		sections.removeAll(sectionstoRemove);
		return sections;
	}
	
	private MenuSection getFavoritesMenuSection(List<MenuSection> items){
		MenuSection favoriteSec = new MenuSection("My Favorite Items");
		ArrayList<MenuItem> favItems = new ArrayList<MenuItem>();
		for(MenuSection s : items){
			if(s.getItems()==null)
				continue;
			for(MenuItem i : s.getItems()){
				if(i.isFavorite())
					favItems.add(i);
			}
		}
		
		favoriteSec.setItems(favItems);
		return favoriteSec;
	}
	
	private MenuSection getPreviousMenuSection(List<MenuSection> items){
		MenuSection mPreviousItemSection = new MenuSection("Previous Items");
		ArrayList<MenuItem> prevItems = new ArrayList<MenuItem>();
		for(MenuSection s : items){
			if(s.getItems()==null)
				continue;
			for(MenuItem i : s.getItems()){
				if(i.isPrevious())
					prevItems.add(i);
			}
		}
		mPreviousItemSection.setItems(prevItems);
		return mPreviousItemSection;
	}
	
	private MenuSection getPopularMenuSection(List<MenuSection> items){
		MenuSection mPopularItemsSection = new MenuSection("Popular Items");
		
		ArrayList<MenuItem> favItems = new ArrayList<MenuItem>();
		for(MenuSection s : items){
			if(s.getItems()==null)
				continue;
			for(MenuItem i : s.getItems()){
				// Items with negative popularity are left out; the sort below orders the rest from
				// most to least popular.
				if(i.getPopularity() >= 0)
					favItems.add(i);
			}
		}
		
		Collections.sort(favItems,new Comparator<MenuItem>() {
			@Override
			public int compare(MenuItem lhs, MenuItem rhs) {
				return Double.valueOf(rhs.getPopularity()).compareTo(Double.valueOf(lhs.getPopularity()));
			}
		});
		
		// Fewer than five items are all kept; otherwise only the top five. For example,
		// popularities 3, 0, 7 and -1 give 7, 3, 0.
		if(favItems == null || favItems.size() < 5)
			mPopularItemsSection.setItems(favItems);
		else {
			ArrayList<MenuItem> items1 = new ArrayList<MenuItem>();
			for (int i = 0; i < 5; i++) {
				items1.add(favItems.get(i));
			}
			mPopularItemsSection.setItems(items1);
		}
		return mPopularItemsSection;
	}

	private void addRestoHeader(Restaurant restaurant){
		final ViewGroup restoHeaderView = (ViewGroup) mInflater.inflate(R.layout.resto_header, null, false);
		ImageView restoImageV = (ImageView) restoHeaderView.findViewById(R.id.resto_item_img);
		TextView restoDesc = (TextView) restoHeaderView.findViewById(R.id.resto_item_desc);
		TextView restoDelivery = (TextView) restoHeaderView.findViewById(R.id.resto_item_delivery);
		TextView restoAddress = (TextView) restoHeaderView.findViewById(R.id.resto_item_address);
		
		if(restaurant.logo_url != null)
			mWorkerRestoItems.loadImage(restaurant.logo_url, restoImageV);
		restoAddress.setText(restaurant.address);
		restoDesc.setText(restaurant.getCuisineTypes());

		// Takeout restaurants show "Ready at"; delivery and every other type show "Est. Delivery".
		if(Service.ServiceType.delivery.toString().equals(restaurant.service_type)) restoDelivery.setText("Est. Delivery: " + restaurant.getEstimatedDeliveryString());
		else if(Service.ServiceType.takeout.toString().equals(restaurant.service_type)) restoDelivery.setText("Ready at: " + restaurant.getEstimatedDeliveryString());
		else restoDelivery.setText("Est. Delivery: " + restaurant.getEstimatedDeliveryString());
		
		
		// The time line is hidden on tab 3 and when neither address nor location is known;
		// INVISIBLE keeps its space in the layout.
		if(this.getTab()!=3){
			if(this.getAddress() != null || this.getLocation()!=null) restoDelivery.setVisibility(View.VISIBLE);
			else restoDelivery.setVisibility(View.INVISIBLE);
		}
		else{
			restoDelivery.setVisibility(View.INVISIBLE);
		}
		
		// Added as non-selectable, which is why the item click handler treats position 0 as the
		// header.
		menuList.addHeaderView(restoHeaderView, null, false);
	}
	
	/**
	 * Passes the menu request to cancelWork when the view is destroyed.
	 */
	public void onDestroyView() {
    	super.onDestroyView();
    	//Cancel any active requests
    	cancelWork(mTask);
    }

}
