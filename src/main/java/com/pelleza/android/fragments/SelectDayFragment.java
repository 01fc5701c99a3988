/*
 * Lists the days of the week for one site and meal period; a tap opens that day's stores when the
 * day can still be ordered and a cart exists for it. newInstance stores the site, the meal period,
 * both responses and a tab index in the arguments. onActivityCreated builds the list and shows the
 * snack disclaimer only for the meal named "Snack". The click handler uses the adapter's day and
 * cutoff state together with the carts response to decide whether to navigate.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.adapters.DaysAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.CartResto;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectDayFragment extends BaseFragment implements View.OnClickListener
{
	private String tag = getClass().getSimpleName();
	private ListView menuList;
	private DaysAdapter mAdapter;
	protected GetCartsResponse mCartResult;
	private View vSnackDisclaimer;
	
	/**
	 * Each value is put in the fragment's arguments Bundle under a fixed key, and the serializable
	 * ones are written with putSerializable.
	 */
	public static SelectDayFragment newInstance(int index, VcsSite vcsSite, VcsInstance vcsInstance, VcsInstanceResponse vcsInstanceResponse, GetCartsResponse cartsResponse){
		Bundle args = new Bundle();
		args.putInt("tab", index);
		args.putSerializable("vcsSite", vcsSite);
        args.putSerializable("vcsInstance", vcsInstance);
		args.putSerializable("vcsInstanceResponse", vcsInstanceResponse);
        args.putSerializable("cartsResponse", cartsResponse);
		
		SelectDayFragment f = new SelectDayFragment();
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fgmt_select_day_site, container, false);
        menuList = (ListView) view.findViewById(R.id.menuListView);
        
        vSnackDisclaimer = view.findViewById(R.id.daySelectionSnackText);
        
        
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initList();
		// Exact, case-sensitive match on the meal name; any other name, including null, hides the
		// disclaimer.
		if ("Snack".equals(getVcsInstance().meal_name)){
			vSnackDisclaimer.setVisibility(View.VISIBLE);
		} else{
			vSnackDisclaimer.setVisibility(View.GONE);
		}
		
	}
	
	@Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            
        }
        // No view ids are handled here, so every click goes to the base class.
        super.onClick(v);
    }
	
	private void initList() {
		
		//get the days of the week
		Calendar now = Calendar.getInstance();
		
		Calendar[] daysOfWeek = AppUtils.getDaysOfTheWeek();
		
		ArrayList<Calendar> days = new ArrayList<Calendar>();
		
		for (final Calendar calendar : daysOfWeek){
			DaysAdapter.sdf.format(calendar.getTime());
			days.add(calendar);
		}
		
		final TextView header = (TextView) getView().findViewById(R.id.menuSectionDesc);
		
		// The header combines the meal period's cutoff time and delivery time into one sentence.
		header.setText(getVcsInstance().getCutoffTime()+" Cutoff for a "+getVcsInstance().getDeliveryTime()+" Delivery");
		
		mAdapter = new DaysAdapter(getActivity(), days, getCartsResponse(), getVcsSite(), getVcsInstance());
		menuList.setAdapter(mAdapter);
		
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
				
				// Checked below against now, which was read once when the list was built rather
				// than at tap time.
				Calendar day = mAdapter.getItem(position);
				ArrayList<Cart> carts = null;
				// carts stays null when the response or its updated block is missing, and
				// cartForDayExists receives that null as is.
				if (getCartsResponse() != null && getCartsResponse().updated != null)
					carts = getCartsResponse().updated.carts;
				
				// A day can be opened if it starts after now, or if it is today and the adapter
				// reports the cutoff has not passed.
				if (day.after(now) || (day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && !mAdapter.isCutedOff())){
					// When no cart exists for the day, the tap does nothing. Otherwise the store
					// screen gets the restaurants found for this day and meal period, plus
					// daysOfWeek[position] from the array the list was built from.
					if (AppUtils.cartForDayExists(day, getVcsSite(), getVcsInstance(), carts)){
						//find the ones for this day
						if (carts != null && carts.size()>0){
							ArrayList<CartResto> restos = findRestos(day, getVcsInstance().id, carts,getCartsResponse().updated.services);
							goToVcsStores(0, getVcsSite(), getVcsInstance(),restos, daysOfWeek[position]);
						} else{
							Log.w(tag, "The get vcs carts returned empty");
						}
					}
					
				}
				
				
				
			}
		});
		
	}
	
	@Override
	protected String getActionBarTitle()
	{
	    return getVcsInstance().meal_name;
	}
	
	@Override
    protected boolean hasActionBar()
    {
        return true;
    }
}
