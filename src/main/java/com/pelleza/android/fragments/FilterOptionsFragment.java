/*
 * Shows one filter category as a dialog list and records the tapped option in a Filters object.
 * newInstance stores the category number and sets the static filter and service type. onCreateView
 * picks the adapter and title from that number: 3 distance, 5 rating, 6 delivery minimum, 7
 * estimated delivery. onItemClick maps the tapped position to the matching options enum value,
 * writes it into the filter, notifies the registered OnFilterSelected listener and dismisses the
 * dialog. Because mFilter and mServiceType are static, every instance shares the values set by the
 * latest newInstance call.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.adapters.DeliveryMinimumFilterAdapter;
import com.pelleza.android.adapters.DistanceFilterAdapter;
import com.pelleza.android.adapters.EstimatedDeliveryFilterAdapter;
import com.pelleza.android.adapters.RatingFilterAdapter;
import com.pelleza.android.model.DeliveryMinimumFilter;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.EstimatedDeliveryFilter;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.RatingFilter;
import com.pelleza.android.model.Service;

public class FilterOptionsFragment extends DialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener{

	private View vRoot;
	private ListView vList;
	private DistanceFilterAdapter distanceAdapter;
	private RatingFilterAdapter ratingAdapter;
	private DeliveryMinimumFilterAdapter deliveryMinimumAdapter;
	private EstimatedDeliveryFilterAdapter estimatedDeliveryAdapter;
	/**
	 * Static, so it is shared by all instances and replaced with a fresh Filters on each
	 * newInstance call.
	 */
	private static Filters mFilter;
	private static Service.ServiceType mServiceType;
	
	protected final String tag = "FilterOptionsFragment";
	
	/**
	 * Numeric value of the last picked option; reset to -1 each time the view is created, so -1
	 * means no pick yet.
	 */
	private float type;
	private int filterType;
	private String choiceSelected;
	
	public static FilterOptionsFragment newInstance(int type, Service.ServiceType serviceType)
	{
		FilterOptionsFragment f = new FilterOptionsFragment();
		f.setFilterType(type);
		
		mFilter = Filters.newInstance();
		mServiceType = serviceType;
		return f;
	}

	OnFilterSelected mFilterSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// STYLE_NO_FRAME drops the default dialog frame, so the FilterDialog theme and the
		// layout's own title bar set the look.
		setStyle(DialogFragment.STYLE_NO_FRAME , R.style.FilterDialog);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		vRoot = inflater.inflate(R.layout.fgmt_filter_types, container, false);
		vList = (ListView) vRoot.findViewById(R.id.Filter_options);
		vList.setOnItemClickListener(this);
		type = -1;
		
		TextView title = (TextView)vRoot.findViewById(R.id.actionbar_title);
		
		// At most one adapter field is set per instance, and onItemClick depends on this by
		// testing the fields in order. Any other number leaves the list with no adapter.
		switch (filterType) {
		case 3:
			distanceAdapter = new DistanceFilterAdapter(getActivity().getApplicationContext(), mFilter);
			title.setText("Distance to Restaurant");
			vList.setAdapter(distanceAdapter);
			break;
		case 5:
			ratingAdapter = new RatingFilterAdapter(getActivity().getApplicationContext(), mFilter);
			title.setText("Restaurant Rating");
			vList.setAdapter(ratingAdapter);
			break;
		case 6:
			deliveryMinimumAdapter = new DeliveryMinimumFilterAdapter(getActivity().getApplicationContext(), mFilter);
			title.setText("Delivery Minimum");
			vList.setAdapter(deliveryMinimumAdapter);
			break;
		case 7:
			estimatedDeliveryAdapter = new EstimatedDeliveryFilterAdapter(getActivity().getApplicationContext(), mFilter);
			title.setText("Estimated Delivery");
			vList.setAdapter(estimatedDeliveryAdapter);
			break;
		default:
			break;
		}
	
		
		return vRoot;
	}
	
	/**
	 * mFilterSelected is used without a null check, so setOnFilterSelected must be called before
	 * any pick. The listener fires before dismiss.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The position indexes straight into values(), so the adapter's rows must follow the
		// enum's declaration order; tapping the second row selects values()[1].
		if(distanceAdapter != null){
			DistanceFilter.options aux[] = DistanceFilter.options.values();
			mFilter.setDistanceFilter(aux[position]);
			
			// Only the distance pick marks its options as changed and resets mRadius to 0.
			mFilter.getDistanceFilterOptions().changed = true;
			mFilter.getDistanceFilterOptions().mRadius = 0;
			type = mFilter.getDistanceFilterOptions().getSelectedOption().getValue();
			choiceSelected = mFilter.getDistanceFilterOptions().getSelectedOption().label_option();
		}
		else if(ratingAdapter != null ){
			RatingFilter.options aux[] = RatingFilter.options.values();
			mFilter.setRatingFilter(aux[position]);
			type = mFilter.getRatingFilter().getSelectedOption().getValue();
			choiceSelected = mFilter.getRatingFilter().getSelectedOption().label_option();

		}
		else if(deliveryMinimumAdapter != null){
			DeliveryMinimumFilter.options aux[] = DeliveryMinimumFilter.options.values();
			mFilter.setDeliveryMinFilter(aux[position]);
			type = mFilter.getDeliveryMinFilter().getSelectedOption().getValue();
			choiceSelected = mFilter.getDeliveryMinFilter().getSelectedOption().label_option();
		}
		else if(estimatedDeliveryAdapter != null ){
			EstimatedDeliveryFilter.options aux[] = EstimatedDeliveryFilter.options.values();
			mFilter.setEstimatedDeliveryFilter(aux[position]);
			type = mFilter.getEstimatedDeliveryFilter().getSelectedOption().getValue();
			choiceSelected = mFilter.getEstimatedDeliveryFilter().getSelectedOption().label_option();
		}

		
		// Configure the filters
		mFilterSelected.onSelected();
		// Kill fgmt
		dismiss();

	}
	
	/**
	 * Registers the listener called after a pick.
	 */
	public void setOnFilterSelected(OnFilterSelected filter){
		mFilterSelected = filter;
	}
	
	/**
	 * Callback with no arguments, fired once per pick just before the dialog closes.
	 */
	public interface OnFilterSelected{
		public void onSelected();
	}


	/**
	 * Required by DialogInterface.OnClickListener; it does nothing here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	public void setFilterType(int ft){
		filterType = ft;
	}

}
