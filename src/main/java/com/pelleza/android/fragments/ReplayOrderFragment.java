/*
 * Lets the user reorder an earlier cart, either as soon as possible or at a chosen later time. The
 * ASAP and Later buttons act as a two-way toggle. mSelectedDate, set by the picker listener and
 * cleared by ASAP or by cancelling the picker, holds the chosen time, and null means ASAP.
 * copyCart asks the server to copy the cart and sends that time, rounded to five minutes, as a
 * Unix timestamp. On success it saves the new cart's id and service id in preferences and switches
 * the home screen to tab 2.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.TimePickerFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.CopyCartAction;
import com.pelleza.android.services.responses.GetCartResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.Consts;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ReplayOrderFragment extends TimePickerFragment implements View.OnClickListener, DialogInterface.OnCancelListener {
	
	private String tag = this.getClass().getSimpleName();
	private View vAsapBtn;
	private Button vLaterBtn;
	
	/**
	 * Null means "as soon as possible"; any non-null value is the user's picked time and is
	 * mirrored into the cart's checkoutTime.
	 */
	private Calendar mSelectedDate = null;

	/**
	 * Kept so the running copy request can be referred to after it starts.
	 */
	private ServiceTask mTask;
	
	/**
	 * The cart goes into the arguments under the "cart" key.
	 */
	public static Fragment newInstance(Cart cart) {
        Bundle args = new Bundle();
        args.putSerializable("cart" , cart);
        
        ReplayOrderFragment f = new ReplayOrderFragment();
        f.setArguments(args);
        return f;
    }

    /** Activity Overrides **/

    @Override
    protected String getActionBarTitle() {
    	// Any service type other than the delivery enum's name, including null, gives the
    	// "Takeout" title.
    	return (Service.ServiceType.delivery.toString().equals(getCart().getResto().service_type))? "Delivery" : "Takeout";
    }
    
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fgmt_replay_order, container, false);
        vAsapBtn = view.findViewById(R.id.deliveryBtnASAP);
        vLaterBtn = (Button)view.findViewById(R.id.deliveryBtnLater);
        view.findViewById(R.id.replayBtnReplay).setOnClickListener(this);
        //as Soon As Posible is selected by default
        vAsapBtn.setSelected(true);
        mSelectedDate = null;
        vAsapBtn.setOnClickListener(this);
        vLaterBtn.setOnClickListener(this);
        return view;
    }
    

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** View.OnClick Overrides **/

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
        	// The action bar's right button (labelled "Save") does the same as the replay button.
        	case R.id.actionbar_right_btn:
                copyCart(getCart());
                break;
            case R.id.deliveryBtnASAP:
            	// Only acts when switching from Later, so tapping ASAP again changes nothing.
            	if(v.isSelected()==false){
            		v.setSelected(true);
            		vLaterBtn.setSelected(false);
            		mSelectedDate = null;
            		getCart().checkoutTime = mSelectedDate;
            	}
            	break;
            // Both branches open the picker, so tapping Later while it is already selected lets
            // the user pick a different time; passing this as cancel listener makes a cancelled
            // picker fall back to ASAP.
            case R.id.deliveryBtnLater:
            	if(v.isSelected()==false){
            		v.setSelected(true);
            		vAsapBtn.setSelected(false);
            		showDateTimePicker(listener, this);
            	}
            	else{
            		vAsapBtn.setSelected(false);
            		showDateTimePicker(listener, this);
            	}
            	
            	break;
            case R.id.replayBtnReplay:
                copyCart(getCart());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	Log.i(tag, "On cancel called");
    	//if the user cancels the datetime picker, we select as soon as possible
    	onClick(vAsapBtn);
    }

    @Override
    protected String getActionBarRightBtnText() {
        return "Save";
    }

    OnDateTimeSetListener listener = new OnDateTimeSetListener() {
        @Override
        public void onTimeSet(Calendar selectedDate) {
        	mSelectedDate = selectedDate;
        	getCart().checkoutTime = mSelectedDate;
        	Log.i(tag, "The current selected date/time is: " + isoDateFormat.format(mSelectedDate.getTime()));
        }
    };
    
  	/**
  	 * 
	 * Copy selceted cart
	 */
    private void copyCart(Cart c){	
		final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		
		ArrayList<ApiParam> params = setAuthParams();
    	
    	// The action is built with the cart id and auth params only; the time param is appended
    	// afterwards and goes only to execute.
    	mTask = new ServiceTask(getActivity(), dialog, new CopyCartAction(getActivity(), String.valueOf(c.id), params.toArray(new ApiParam[params.size()])));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);		
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "cart copyied");
				GetCartResult res = (GetCartResult) result;
				// With a null or empty carts list nothing is stored and the tab does not change.
				if(res.updated.carts!=null && res.updated.carts.size()>0)
				{
					final Cart newCart = res.updated.carts.get(0);
					// Stores the copy's id and service id so later screens work on the new cart
					// rather than the old one.
					SessionStore.setLongPreferenceValue(getActivity(), "cartId", newCart.id);
					//now we have a Cart
					SessionStore.setIntPreferenceValue(getActivity(), "cartServiceId", newCart.service_id);
					getHomeActivity().selectTab(2);
				}
			}
			
		});
		
		//PARAM for date:
		Long time = null;
		if(mSelectedDate!=null){
			// The five-minute rounding happens before the timestamp conversion, so the server gets
			// the rounded time.
			Calendar roundDateToFiveMinutes = AppUtils.roundDateToFiveMinutes(mSelectedDate);
			// A formatting failure here only loses the log line; the timestamp is still computed.
			try{
				Log.i(tag, "Setting a time for delivery/takeout: " + Consts.fullDateTimeFormat.format(roundDateToFiveMinutes.getTime()));
			}
			catch(Exception e){
				//ignore: just logging
			}
			time = AppUtils.convertToUnixTimeStamp(roundDateToFiveMinutes);
		}
		// For ASAP, time stays null and the "time" param is still sent, with a null value.
		ApiParam timeParam = ApiParam.makeParam("time", time);

		params.addAll(Arrays.asList(timeParam));
	    ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		//Execute Task with params
		mTask.execute(paramsArray); 
	}
    
}
