/*
 * Shows a list of meal-period instances for one site and routes a tapped instance onward. One of
 * two factories packs the tab, the site, the instances and the carts response into the fragment
 * arguments, adding either the restaurant list and a date or an instance response. onCreateView
 * finds the list view, then onActivityCreated fills it through initList using base-class getters.
 * A tap goes to the store screen when getRestos() returns a list and to the day picker otherwise.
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
import com.pelleza.android.adapters.VcsInstanceAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.CartResto;

import java.util.ArrayList;
import java.util.Calendar;

public class MealPeriodFragment extends BaseFragment implements View.OnClickListener {

	private String tag = getClass().getSimpleName();

	private VcsInstanceAdapter mAdapter;

	private ListView menuList;

	/**
	 * Stores the restaurants and the selected date, which the store-screen branch of the item
	 * click reads.
	 */
	public static MealPeriodFragment newInstance(int tab, VcsSite vcsSite,
			Calendar date, ArrayList<VcsInstance> vcsInstances,
			GetCartsResponse CartRes, ArrayList<Restaurant> restos) {
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		args.putSerializable("vcsSite", vcsSite);
		args.putSerializable("vcsInstances", vcsInstances);
		args.putSerializable("restos", restos);
		args.putSerializable("cartsResponse", CartRes);
		args.putSerializable("date", date);
		MealPeriodFragment f = new MealPeriodFragment();
		f.setArguments(args);

		return f;
	}

	/**
	 * Stores an instance response instead of restaurants and a date; the day-picker branch passes
	 * that response on.
	 */
	public static MealPeriodFragment newInstance(int tab, VcsSite vcsSite,
			ArrayList<VcsInstance> instances,
			VcsInstanceResponse vcsInstanceResponse, GetCartsResponse CartRes) {
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		args.putSerializable("vcsSite", vcsSite);
		args.putSerializable("vcsInstances", instances);
		args.putSerializable("vcsInstanceResponse", vcsInstanceResponse);
		args.putSerializable("cartsResponse", CartRes);
		MealPeriodFragment f = new MealPeriodFragment();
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
		View v = inflater.inflate(R.layout.fgmt_meal_period, container, false);

		menuList = (ListView) v.findViewById(R.id.menuListView);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so menuList is already set when initList uses it.
		initList(getVcsInstances());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			super.onClick(v);
			break;
		}
	}

	private void initList(ArrayList<VcsInstance> items) {

		// With a null or empty list only a toast appears, and no adapter or click listener is
		// attached.
		if (items == null || items.size() == 0) {

			ToastUtils.showToast(getActivity(), "There aren't any items");

		} else {

			// Kept final so the click listener below can capture it.
			final VcsSite site = getVcsSite();

			// The adapter holds only the instances filtered for this site, so click positions
			// index that filtered list, not the original one.
			ArrayList<VcsInstance> filterdItems = getVcsInstancesForVcsSite(
					items, site);

			mAdapter = new VcsInstanceAdapter(getActivity(), filterdItems);

			menuList.setAdapter(mAdapter);

			menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					VcsInstance item = (VcsInstance) mAdapter
							.getItem(position);

					if (getRestos() != null) {

						// Dereferences getCartsResponse().updated, so a carts response with
						// updated carts must be present whenever restaurants are.
						ArrayList<CartResto> restos = findRestos(
								getSelectedDate(), item.id, getCartsResponse().updated.carts, getRestos());

						goToVcsStores(3, site, item, restos, getSelectedDate());

					} else {

						goToSelectDay(0, getVcsSite(), item,
								getVcsInstanceResponse(), getCartsResponse());
					}
				}
			});
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "Select a Meal Period";
	}
}
