/*
 * Lets the user pick a site from the sites response and moves on to the next step for it. A site
 * with exactly one meal period goes straight to day selection; any other count goes to meal-period
 * selection. When the response holds a single site, the choice is made automatically once, and
 * autoProcess is saved in the instance state so the jump does not repeat.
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
import com.pelleza.android.adapters.VcsSiteAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;

import java.util.ArrayList;

public class SelectVcsSiteFragment extends BaseFragment implements View.OnClickListener
{
	private String tag = getClass().getSimpleName();
	private ListView menuList;
	private VcsSiteAdapter mAdapter;
	
	
	/**
	 * Puts the tab index and both responses in the fragment's arguments under fixed keys.
	 */
	public static SelectVcsSiteFragment newInstance(int index, VcsInstanceResponse vcsInstanceResponse, GetCartsResponse cartsResponse){
		Bundle args = new Bundle();
		args.putInt("tab", index);
		args.putSerializable("vcsInstanceResponse", vcsInstanceResponse);
        args.putSerializable("cartsResponse", cartsResponse);
		
		SelectVcsSiteFragment f = new SelectVcsSiteFragment();
		f.setArguments(args);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the one-time jump flag so a recreated fragment does not navigate again.
		if (savedInstanceState != null) {
			autoProcess = savedInstanceState.getBoolean("autoProcess");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("autoProcess", autoProcess);
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fgmt_select_vcs_site, container, false);
        menuList = (ListView) view.findViewById(R.id.menuListView);
        
        
        return view;
    }
	
	/**
	 * Stops the single-site jump from repeating when onActivityCreated runs again, on the same
	 * instance when returning from the back stack, or on one the system recreated.
	 */
	private boolean autoProcess = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		VcsInstanceResponse res = getVcsInstanceResponse();
		// A null or empty site list only shows a toast; the automatic jump below also needs a
		// non-null list of exactly one site.
		initList(res.updated.vcsSites);
		
		if (res.updated.vcsSites != null && res.updated.vcsSites.size() == 1 && !autoProcess){
			processVcsSiteClick(res.updated.vcsSites.get(0));
			autoProcess = true;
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
	
	private void initList(final ArrayList<VcsSite> vcsSites) {
		if (vcsSites == null || vcsSites.size() == 0){
			ToastUtils.showToast(getActivity(), "There aren't any items");
		} else{
		
		mAdapter = new VcsSiteAdapter(getActivity(), vcsSites);
		menuList.setAdapter(mAdapter);
		
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
				final VcsSite item = mAdapter.getItem(position);
				processVcsSiteClick(item);
			}
		});
		}
	}
	
	private void processVcsSiteClick(final VcsSite item){
		ArrayList<VcsInstance> vcsInstancesList = getVcsInstancesForVcsSite(getVcsInstanceResponse().updated.vcsInstances, item);
		// Exactly one meal period skips that step. Zero or several go to the meal-period screen
		// with the filtered list, which may be empty.
		if (vcsInstancesList.size() == 1){
			goToSelectDay(0, item, vcsInstancesList.get(0),getVcsInstanceResponse(),getCartsResponse());
		} else{
			goToMealPeriod(0, item, vcsInstancesList, getVcsInstanceResponse(),getCartsResponse());
		}
	}
	
	@Override
	protected String getActionBarTitle()
	{
	    return "Select a Site";
	}
	
	@Override
    protected boolean hasActionBar()
    {
        return true;
    }
	
	@Override
    protected String getAnalyticsName()
	{
		return "VCS Screen";
	}
}
