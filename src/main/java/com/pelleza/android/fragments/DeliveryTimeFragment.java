/*
 * Lets the user choose between delivery as soon as possible and delivery at a picked later time,
 * writing the choice into the cart's checkoutTime. The cart comes from the arguments. onCreateView
 * sets the initial button state from it, and the two buttons then switch the selection, with Later
 * opening the date/time picker from TimePickerFragment. The picker's listener stores the picked
 * Calendar as both the selected date and the cart's time. Save only goes back, so the cart changes
 * as soon as each choice is made.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tenda.android.R;
import com.pelleza.android.fragments.base.TimePickerFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.utils.AppUtils;

import java.util.Calendar;

public class DeliveryTimeFragment extends TimePickerFragment implements View.OnClickListener, DialogInterface.OnCancelListener {

	private String tag = getClass().getSimpleName();
	
	/**
	 * The cart travels in the arguments Bundle under the "cart" key.
	 */
	public static Fragment newInstance(Cart cart) 
	{
		Bundle args = new Bundle();
		args.putSerializable("cart", cart);
		
		Fragment f = new DeliveryTimeFragment();
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	protected String getActionBarTitle() 
	{
		return "Delivery Time";
	}
	
	@Override
	protected boolean hasActionBar() {
		
		return true;
	}
	
	@Override
	protected String getActionBarRightBtnText() {
		
		return "Save";
	}
	
	private View vAsapBtn;
	private Button vLaterBtn;
	
    public DeliveryTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fgmt_delivery_time, container, false);
        vAsapBtn = view.findViewById(R.id.deliveryBtnASAP);
        vLaterBtn = (Button) view.findViewById(R.id.deliveryBtnLater);
        
        // Get cart info
        if(getCart().checkoutTime != null)
        {
        	// We set the current date and view to show the date
        	vLaterBtn.setSelected(true);
        	vAsapBtn.setSelected(false);
        	setSelectedDate(getCart().checkoutTime);
        }
        else if(getCart().delivery_requested_at > 0)
        {
        	// we got a date/time already we can setup
        	vLaterBtn.setSelected(true);
        	vAsapBtn.setSelected(false);
        	// delivery_requested_at is converted as a Unix timestamp, and any positive value
        	// counts as a set time. Copying the result onto checkoutTime means the first branch
        	// handles it the next time the view is built.
        	setSelectedDate(AppUtils.convertUnixTimeStampToCalendar(getCart().delivery_requested_at));
        	getCart().checkoutTime = getSelectedDate();
        }
        else // This means that the next is on ASAP
        {
        	// Only ASAP is marked selected here; Later keeps whatever selected state the layout
        	// gives it.
        	vAsapBtn.setSelected(true);
    		setSelectedDate(null);
        }
        
        vAsapBtn.setOnClickListener(this);
        vLaterBtn.setOnClickListener(this);
        
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onClick(View v)
    {
    	switch (v.getId()) {
		case R.id.actionbar_right_btn:
			
			// Just goes back
			getHomeActivity().onBackPressed();
			break;
		case R.id.deliveryBtnASAP:
			// You can't uncheck it
			if(!v.isSelected()){
				v.setSelected(true);
				vLaterBtn.setSelected(false);
				// we wont specify any time
				setSelectedDate(null);
				getCart().checkoutTime = null;
			}
			
			break;
		case R.id.deliveryBtnLater:
			
			// A first tap on Later clears the selected date, but not the cart's checkoutTime,
			// before the picker opens. A repeat tap reopens the picker and keeps the current date.
			if(!v.isSelected()){
				v.setSelected(true);
				vAsapBtn.setSelected(false);
				setSelectedDate(null);
				showDateTimePicker(listener, this);
			}else{
				vAsapBtn.setSelected(false);
				// Show the date picker
				showDateTimePicker(listener, this);
			}
			
			
			break;
		default:
			super.onClick(v);
			break;
		}
    }

	
	
	/**
	 * Set as the picker callback. Each picked value overwrites both the fragment's selected date
	 * and the cart's checkoutTime, then is logged with isoDateFormat.
	 */
	OnDateTimeSetListener listener = new OnDateTimeSetListener() {
		
		@Override
		public void onTimeSet(Calendar selectedDate) {
		
			setSelectedDate(selectedDate);
			getCart().checkoutTime = getSelectedDate();
			Log.i(tag, "The current selected date/time is: " + isoDateFormat.format(getSelectedDate().getTime()));
		}
	};
	

	
	/**
	 * Cancelling the picker only logs, so the cart keeps whatever checkoutTime it had before the
	 * picker opened.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.i(tag , "On cancel called");
		
	}
	
	@Override
	protected String getAnalyticsName() {
		return "Change Delivery Time Screen";
	}
}
