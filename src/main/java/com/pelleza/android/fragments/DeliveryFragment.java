/*
 * Supplies the delivery variant of DeliveryBaseFragment: its layout, action bar title, analytics
 * name and the delivery service type, leaving all shared behaviour to the base class.
 */
package com.pelleza.android.fragments;

import com.tenda.android.R;
import com.pelleza.android.fragments.base.DeliveryBaseFragment;
import com.pelleza.android.model.Service;

public class DeliveryFragment extends  DeliveryBaseFragment{

    /**
     * Returned as the base type so callers can treat it like any other DeliveryBaseFragment.
     */
    public static DeliveryBaseFragment newInstance()
	{
		DeliveryBaseFragment f = new DeliveryFragment();
		return f;
	}
    
    public DeliveryFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
    	return R.layout.fgmt_delivery;
    }
    
    @Override
	protected String getActionBarTitle() {
		return "Delivery";
	}

	@Override
	public Service.ServiceType getServiceType() {
		return Service.ServiceType.delivery;
	}

	@Override
	protected String getAnalyticsName() {
		return "Delivery Screen";
	}
}
