/*
 * Lists the restaurants paired with carts for one site instance, or opens the menu directly when
 * there is only one. newInstance stores the tab, site, instance, date and cart pairs in the
 * arguments. onCreateView only finds the list view, and onActivityCreated fills it through
 * initList once the activity exists. Taps on a row are mapped back to their cart pair by
 * restaurant id in findRestoCartPair. Before either navigation path runs, the pair's cart is given
 * the current VCS instance.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alteria.utils.ToastUtils;
import com.tenda.android.R;
import com.pelleza.android.adapters.VcsRestaurantAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.utils.CartResto;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Because the auto-open flag is an instance field, it survives when the view is rebuilt on return
 * from the back stack.
 */
public class VcsStoresFragment extends BaseFragment implements
		View.OnClickListener {

	private String tag = getClass().getSimpleName();

	private ListView menuList;

	private VcsRestaurantAdapter mAdapter;
	/**
	 * Set after the one-restaurant redirect has fired. When onActivityCreated runs again after
	 * returning, the list is shown instead of redirecting a second time.
	 */
	private boolean triggerAutoAction = false;


	
	/**
	 * Create a new instance of VcsStoresFragment for the given tab, site, instance, carts and date.
	 */
	public static VcsStoresFragment newInstance(int tab, VcsSite vcsSite, VcsInstance vcsInstance, ArrayList<CartResto> restoCart, Calendar selectedDate) {
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		args.putSerializable("vcsSite", vcsSite);
		args.putSerializable("vcsInstance", vcsInstance);
		args.putSerializable("date", selectedDate);
		args.putSerializable("restoCart", restoCart);
		VcsStoresFragment f = new VcsStoresFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myInflatedView = inflater.inflate(R.layout.fgmt_meal_period,
				container, false);

		menuList = (ListView) myInflatedView.findViewById(R.id.menuListView);
		
		return myInflatedView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initList(getRestoCarts());
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
			default: super.onClick(v);
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		// Concatenating with an empty string turns the label into a String whatever its type.
		return "" + getVcsInstance().label;
	}

	private void initList(final ArrayList<CartResto> restoCart) {
		// go to list of restaurants
		if(restoCart == null || restoCart.size() == 0) {
			ToastUtils.showToast(getActivity(), "There aren't any items");
		} 
		
		else if(restoCart.size() == 1 && getTab() == 0 && restoCart.get(0) != null && !triggerAutoAction)
		{
			
			Restaurant selectedResto = restoCart.get(0).getResto();
			Cart c = restoCart.get(0).getCart();
			c.setVcsInstance(getVcsInstance());
			// go to menu
			goToRestaurant(getTab(), selectedResto, getSelectedDate(), c);
			
			triggerAutoAction = true;

		} else {
			// Load restaurants
			
			ArrayList<Restaurant> mRestos = new ArrayList<Restaurant>();
			
			// The adapter holds Restaurants only, so a click must look up the matching cart again
			// by id.
			for(CartResto r : restoCart) {
				mRestos.add(r.getResto());
			}
			
			mAdapter = new VcsRestaurantAdapter(getActivity(), mRestos);

			menuList.setAdapter(mAdapter);
			menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final Restaurant selectedResto = mAdapter.getItem(position);
					CartResto c = findRestoCartPair(selectedResto);
					Cart cart = c.getCart();
					cart.setVcsInstance(getVcsInstance());
					// go to menu
					goToRestaurant(getTab(), selectedResto, getSelectedDate(),cart);
				}
			});
		}
	}
	
	private CartResto findRestoCartPair(Restaurant selectedResto) {
		
		// Returns the first pair whose restaurant id matches, or null when no pair matches.
		for(CartResto c : getRestoCarts()) {
			if(selectedResto.id == c.getResto().id) {
				return c;
			}
		}
		
		
		return null;
	}

}
