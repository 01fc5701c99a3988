/*
 * Takeout version of the delivery screen. It gives DeliveryBaseFragment its layout, title, service
 * type and analytics name, and reads a search radius from its own text field.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tenda.android.R;
import com.pelleza.android.fragments.base.DeliveryBaseFragment;
import com.pelleza.android.model.Service;

public class TakeoutFragment extends DeliveryBaseFragment implements View.OnClickListener {

	private String tag = getClass().getSimpleName();
	private EditText vTakoutRadius;
	public static TakeoutFragment newInstance() {
		TakeoutFragment f = new TakeoutFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the view, and the radius field is looked up in it and kept for
		// getRadius.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		vTakoutRadius = (EditText) view.findViewById(R.id.takeoutRadius);
		return view;
	}
	
	protected String getActionBarTitle() {
		return "TakeOut";
	}
	
	protected int getLayoutId() {
		return R.layout.fgmt_takeout;
	}
	
	public Service.ServiceType getServiceType() {
		return Service.ServiceType.takeout;
	}
	
	/**
	 * Falls back to 5 when the text can't be parsed. For example, "7.5" gives 7.5, while "" or
	 * "abc" throws NumberFormatException, which is caught and leaves 5.
	 */
	public double getRadius() {
		double rad = 5;
		try {
			Log.i(tag, "Trying to parse the radius text");
			rad = Double.parseDouble(vTakoutRadius.getText().toString());
		} catch (Exception e) {
			Log.w(tag, "Caught an exception while trying to parse" + e.getMessage());
		}
		return rad;
	}
	
	@Override
	protected String getAnalyticsName() {
		return "Takeout Screen";
	}
}
