/*
 * Dialog that lists cuisine types from a shared Filters object through CuisinesAdapter.
 * setCuisineTypes must run first: it stores the listener and puts the list, led by the favorites
 * entry, into the Filters later handed to the adapter. Reset empties the adapter's cuisine filter
 * and redraws; Done and cancel both call the listener, and Done then dismisses.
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
import android.widget.ListView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.adapters.CuisinesAdapter;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Filters;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuisine picker. The caller learns only that it finished, through onDoneSelected, on Done and on
 * cancel alike.
 */
public class RestaurantsFilterFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected static final String TAG = "CuisinesFiltersFragment";
    private ListView vList;
    private View vRoot;
    /**
     * Null until setCuisineTypes runs, so both notify points check it.
     */
    private OnFilterSelected mOnFilterSelected;
    private List<CuisineType> mCuisineTypes;
    CuisinesAdapter adapter;
    /**
     * A fresh Filters by default; setFilters replaces it with the caller's.
     */
    private Filters mFilter = Filters.newInstance();
    /**
     * Built by getOptionsSelected from the checked rows; Reset clears it.
     */
    private  String selected="";


    public static RestaurantsFilterFragment newInstance() {
        RestaurantsFilterFragment f = new RestaurantsFilterFragment();
        return f;
    }
    

	public Filters getFilters(){
    	return mFilter;
    }
    
    /**
     * Call this before onCreateView, because the adapter is built from the Filters held at that
     * moment.
     */
    public void setFilters(Filters filter){
    	mFilter = filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog using the FilterDialog style; it must be set in onCreate, before the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FilterDialog);
    }

    public void setCuisineTypes(List<CuisineType> types, OnFilterSelected onFilterSelected) {
        mOnFilterSelected = onFilterSelected;
        // A new list each call, so calling again replaces the types rather than adding to them.
        mCuisineTypes = new ArrayList<CuisineType>();
        // An entry with id -1 is always placed first, ahead of the real cuisine types.
        mCuisineTypes.add(new CuisineType("My Favorite Restaurants" , -1));
        mCuisineTypes.addAll(types);
        // Puts the list into the current Filters, which onCreateView hands to the adapter; a later
        // setFilters would drop it.
        mFilter.getCuisineFilter().setList(mCuisineTypes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vRoot =  inflater.inflate(R.layout.fgmt_restaurants_filter, container, false);
		// The adapter keeps its own reference to the Filters, which resetOptionSelected changes.
		adapter = new CuisinesAdapter(getActivity(),mFilter);
        vList = (ListView)vRoot.findViewById(R.id.filter_type);
        vList.setAdapter(adapter);
        vList.setOnItemClickListener(this);
        Button reset =  (Button) vRoot.findViewById(R.id.ResetBnt);
        Button done  = (Button) vRoot.findViewById(R.id.doneBnt);
        reset.setOnClickListener(this);
        done.setOnClickListener(this);
        ((TextView)vRoot.findViewById(R.id.actionbar_title)).setText("Cuisines");
        // getOptionsSelected appends to this string without clearing it, so it starts empty for
        // each new view.
        selected="";

        return vRoot;
    }
    
    public void getOptionsSelected(){
    	// Reads checked state from the list's items, so it needs the view; vList is null before
    	// onCreateView.
    	for (int i = 0; i < vList.getCount(); i++) {
			CuisineType select = (CuisineType) vList.getItemAtPosition(i);
			if(select.getChecked()){
				// A separator goes in only after the first name, e.g. "Thai", then "Thai, Pizza".
				if(selected.toString().length() > 1){
					selected += ", ";
				}
				selected += select.name;
			}
		}
    }
    
    public void resetOptionSelected(){
    	List<CuisineType> aux = new ArrayList<CuisineType>();
    	// Works on the adapter's mFilter, not on this fragment's field.
    	adapter.mFilter.setCuisineFilter(aux);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        	case R.id.ResetBnt:
        		// Clears the text built by getOptionsSelected, then empties the adapter's cuisine
        		// filter.
        		selected="";
        		resetOptionSelected();
        		// Redraws the rows so they reflect the emptied filter.
        		adapter.notifyDataSetChanged();
        		break;
            case R.id.doneBnt:
                // A dialog the system recreated has no listener; setCuisineTypes never ran on it.
                if (mOnFilterSelected != null) mOnFilterSelected.onDoneSelected();
                // Dismissing does not go through onCancel, so Done notifies the listener once.
                dismiss();
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	// Cancel notifies the caller too, so its list refreshes however the dialog closes.
    	if (mOnFilterSelected != null) mOnFilterSelected.onDoneSelected();
    	super.onCancel(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    
    public interface OnFilterSelected{
        public void onDoneSelected();
    }


}
