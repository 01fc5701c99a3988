/*
 * Shows a dialog where the user edits restaurant filters and switches between takeout and
 * delivery. It can also store the chosen filters as defaults. The filters live in one static
 * Filters object shared by every instance. newInstance replaces that object with a new Filters.
 * setFilterTypes must then run before the view is built, because onCreateView reads the service
 * type it stores. Tapping a row opens a sub-dialog through HomeActivity, and that dialog's
 * callback refreshes the adapter. Done or cancel writes the checkbox preference, saves defaults if
 * it is checked, and passes the Filters to the OnFilterSelected listener.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.HomeActivity;
import com.pelleza.android.adapters.FiltersAdapter;
import com.pelleza.android.db.OptionFiltersController;
import com.pelleza.android.db.OptionFiltersEntity;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.PricesFilter;
import com.pelleza.android.model.Service;
import com.pelleza.android.utils.SessionStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RestaurantsFilterFragmentNew extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @SuppressWarnings("unused")
	private final String tag = getClass().getSimpleName();
    private ListView vList;
    private View vRoot;
    private Button done,delivery,takeout;
    private CheckBox isDefault;
    private FiltersAdapter adapter;
    private OnFilterSelected mOnFilterSelected;
    private List<CuisineType> mCuisineTypes;
    /**
     * Static, so all instances share it, and each newInstance call replaces the Filters that any
     * open dialog reads.
     */
    private static Filters mFilters;
	/**
	 * Stays true unless setFilterTypes gets a non-null Calendar; onCreateView passes it to the
	 * adapter as the open-now enable flag.
	 */
	private boolean mAsapOrLater = true;
	private Service.ServiceType mServiceType;
    private OptionFiltersEntity filtersdb;
    /**
     * Stays 0 unless setRadius is called; the takeout branch treats a value of 0 or less as not
     * set.
     */
    private double mRadius;


    public static RestaurantsFilterFragmentNew newInstance() {
        RestaurantsFilterFragmentNew f = new RestaurantsFilterFragmentNew();
        mFilters = Filters.newInstance();
        return f;
    }

    
    @Override
    public void onCancel(DialogInterface dialog) {
    	// Cancelling with back or an outside tap counts as Done, so the listener still receives
    	// the filters and defaults are saved if the box is checked.
    	this.onDonePressed();
    	super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FilterDialog);
    }

    /**
     * Call this before the dialog is shown. A null serviceType makes the takeout check in
     * onCreateView throw, and a null types list makes addAll throw. The types are copied into a
     * new list.
     */
    public void setFilterTypes(List<CuisineType> types,Service.ServiceType serviceType, Calendar asapOrLater, OnFilterSelected onFilterSelected,boolean loadedByDefault) {
        mOnFilterSelected = onFilterSelected;
        mCuisineTypes = new ArrayList<CuisineType>();
        mCuisineTypes.addAll(types);
        mServiceType = serviceType;
        // Any non-null Calendar disables the open-now option, and null keeps it enabled.
        if(asapOrLater != null){
        	mAsapOrLater = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot =  inflater.inflate(R.layout.fgmt_restaurants_filter_new, container, false);
        vList = (ListView)vRoot.findViewById(R.id.filter_type);
        Button editBtn = (Button) vRoot.findViewById(R.id.actionbar_right_btn);
        editBtn.setText("  Reset  ");
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);
        adapter = new FiltersAdapter(getActivity());
        adapter.setEnableOpenNow(mAsapOrLater);
        adapter.setServiceType(mServiceType);
        adapter.setRadius(mRadius);
        vList.setAdapter(adapter);
        vList.setOnItemClickListener(this);
        ((TextView)vRoot.findViewById(R.id.actionbar_title)).setText("Filters");
        
        takeout =  (Button) vRoot.findViewById(R.id.takeoutBtn);
        delivery  = (Button) vRoot.findViewById(R.id.deliveryBtn);
        done  = (Button) vRoot.findViewById(R.id.doneBnt);
        isDefault = (CheckBox) vRoot.findViewById(R.id.checkBox_saveAsDefault);
        // Restores the checkbox from the preference that onDonePressed writes.
        isDefault.setChecked(this.isFilterSaveByDefault());
        // Clears both buttons first so that only one of them ends up selected. Takeout also hides
        // the free-delivery option.
        this.resetButtonSelection();
        if(mServiceType.equals(Service.ServiceType.takeout)){
        	takeout.setSelected(true);
        	adapter.setEnableFreeDelivery(false);
        }else{
        	delivery.setSelected(true);
        }
        
        done.setOnClickListener(this);
        takeout.setOnClickListener(this);
        delivery.setOnClickListener(this);
        return vRoot;
    }

    private void resetButtonSelection() {
    	takeout.setSelected(false);
    	delivery.setSelected(false);
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()){
            // Reset also overwrites the stored defaults with the reset values at once. Unchecking
            // the box is persisted only at the next Done or cancel.
            case R.id.actionbar_right_btn:
            	this.resetFilters();
            	this.saveValuesByDefault();
            	isDefault.setChecked(false);
            	adapter.notifyDataSetChanged();
                break;
            case R.id.doneBnt:
            	this.onDonePressed();
                this.dismiss();
                break;
            case R.id.takeoutBtn:
            	mServiceType = Service.ServiceType.takeout;
            	// Only a real switch from delivery notifies the listener and sets the adapter's
            	// radius. If distance is "any" and mRadius is 0, the adapter gets 5. If mRadius is
            	// 3, it gets 3.
            	if(!takeout.isSelected()){
	            	mOnFilterSelected.onSwitchServiceType(mServiceType);
	                // Compares the selected distance with the "any" option by string and clears
	                // its changed flag. resetFilters sets the same flag.
	                if(mFilters.getDistanceFilterSelected().toString().equals(DistanceFilter.options.any.toString())){
	                	mFilters.getDistanceFilterOptions().changed = false;
	                }

                    if ((mFilters.getDistanceFilterSelected().toString().equals(DistanceFilter.options.any.toString())) && mRadius <= 0 ) {
                        adapter.setServiceType(mServiceType);
                        adapter.setRadius(5);
                    } else {
                        adapter.setServiceType(mServiceType);
                        adapter.setRadius(mRadius);
                    }
            	}
            	delivery.setSelected(false);
    	    	takeout.setSelected(true);
    	    	adapter.setEnableFreeDelivery(false);
            	adapter.notifyDataSetChanged();
            	break;
            case R.id.deliveryBtn:
            	mServiceType = Service.ServiceType.delivery;
            	if(!delivery.isSelected()){
	            	mOnFilterSelected.onSwitchServiceType(mServiceType);
	                adapter.setServiceType(mServiceType);
                    // Delivery always sets the adapter radius to -1, whatever mRadius holds.
                    adapter.setRadius(-1);
	        	}
    	    	takeout.setSelected(false);
    	    	delivery.setSelected(true);
                delivery.setText("  Delivery  ");
    	    	adapter.setEnableFreeDelivery(true);
            	adapter.notifyDataSetChanged();
            	break;
        }
    }

	public void onDonePressed() {
		// Saves the checkbox state first, so the next onCreateView shows it even if the box is
		// unchecked.
		SessionStore.setBoolPreferenceValue(getActivity(), "is_checked_by_default", isDefault.isChecked());
		if(isDefault.isChecked()){
			this.saveValuesByDefault();
		}
		// The listener receives the shared static Filters object itself.
		mOnFilterSelected.onDoneSelected(mFilters);
	}

	private boolean isFilterSaveByDefault() {
		return SessionStore.getBoolPreferenceValue(getActivity(), "is_checked_by_default");
	}
	
	/**
	 * Loads the stored entity, or creates one if none is stored. Each index is mapped to a field
	 * in the adapter's row order: 0 open now, 1 free delivery, 2 cuisines, 3 distance, 4 prices, 5
	 * rating, 6 delivery minimum, 7 estimated delivery. If getFiltersCount returns 5, only rows 0
	 * to 4 are written, and rating, minimum and estimated delivery keep their stored values.
	 */
	private void saveValuesByDefault() {
		OptionFiltersController controller = new OptionFiltersController();
		filtersdb = controller.getOptionFilters();
		if(filtersdb == null){
			filtersdb = new OptionFiltersEntity();
		}
		for (int i = 0; i < adapter.getFiltersCount(); i++) {
			switch (i) {
			case 0:
				filtersdb.setOpenNow(mFilters.getOpenNow());
				break;
			case 1:
				filtersdb.setDeliveryFree(mFilters.getFreeDelivery());
				break;
			case 2:
				filtersdb.setCuisines(mFilters.getCuisineFilterSelected());
				break;
			case 3:
				filtersdb.setDistanceName(mFilters.getDistanceFilterSelected().label_option());
				filtersdb.setDistance(mFilters.getDistanceFilterSelected().getValue());
				break;
			case 4:
				// The label comes from the adapter. The numeric values are collected in the same
				// order as the selected price options.
				String name = adapter.transformPricesSelectedToString();
				filtersdb.setPriceName(name);
				List<Integer> prices = new ArrayList<Integer>();
				for (int j = 0; j < mFilters.getPricesFilterSelected().size(); j++) {
					PricesFilter.options option = mFilters.getPricesFilterSelected().get(j);
					prices.add(option.getValue());
				}
				filtersdb.setPrices(prices);
				break;
			case 5:
				filtersdb.setRatingName(mFilters.getRatingOptionSelected().label_option());
				filtersdb.setRating(mFilters.getRatingOptionSelected().getValue());
				break;
			case 6:
				filtersdb.setDeliveryMinimumName(mFilters.getDeliveryMinFilterSelected().label_option());
				filtersdb.setDeliveryMinimum(mFilters.getDeliveryMinFilterSelected().getValue());
				break;
			case 7:
				filtersdb.setEstimatedDeliveryName(mFilters.getEstimatedDeliveryFilterSelected().label_option());
				filtersdb.setEstimatedDelivery(mFilters.getEstimatedDeliveryFilterSelected().getValue());
				break;
			}
			
		}
		filtersdb.save();
	}
	
	private void resetFilters() {
		mFilters.resetFilters();
		// Marks distance as changed after the reset.
		mFilters.getDistanceFilterOptions().changed = true;
	}


	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 2 and 4 open the cuisine and price dialogs. These indices match the cuisine
        // and price cases in saveValuesByDefault. Every other row opens FilterOptionsFragment with
        // its position and the current service type.
        if(position == 2) { // Cuisines
            RestaurantsFilterFragment f = RestaurantsFilterFragment.newInstance();
            f.setCuisineTypes(mCuisineTypes, new RestaurantsFilterFragment.OnFilterSelected() {
                @Override
                public void onDoneSelected() {
                    adapter.notifyDataSetChanged();
                }
            });
            getHomeActivity().showDialog("cuisines" , f);
        }else if(position == 4){
        	PriceFilterFragment f = PriceFilterFragment.newInstance();
        	f.setOnPriceFilterSelected(new PriceFilterFragment.OnPriceFilterSelected() {
                @Override
                public void onDoneSelected() {
                    adapter.notifyDataSetChanged();
                }
            });
            getHomeActivity().showDialog("Prices filter", f);
		}
        else {
            FilterOptionsFragment f = FilterOptionsFragment.newInstance(position, mServiceType);
            f.setOnFilterSelected(new FilterOptionsFragment.OnFilterSelected() {
                @Override
                public void onSelected() {
                    adapter.notifyDataSetChanged();
                }
            });
            getHomeActivity().showDialog("Filter types", f);
        }
    }
    
    public HomeActivity getHomeActivity() {
		// Throws ClassCastException if the host activity is not a HomeActivity.
		return (HomeActivity)getActivity();
	}


    /**
     * onSwitchServiceType fires only when the service type actually changes. onDoneSelected fires
     * on Done and on cancel.
     */
    public interface OnFilterSelected {
        public void onDoneSelected(Filters filters);
        public void onSwitchServiceType(Service.ServiceType serviceType);
    }

	/**
	 * Only a call made before onCreateView sets the adapter's initial radius. Later calls matter
	 * only when the user switches to takeout.
	 */
	public void setRadius(double Nradius) {
		mRadius = Nradius;
	}

}
