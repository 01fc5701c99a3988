/*
 * Lets the user pick a delivery address, either by typing an address and zip code or by tapping a
 * saved address fetched from the server. onCreateView clears the saved-address container.
 * onActivityCreated starts the fetch, then prefills the two fields from the Address argument. The
 * fetch's success callback inflates one row per returned address into that container and tags each
 * row with its Address, so onClick can read it back, store it in session prefs and go back. The
 * running task is kept in mTask so onDestroyView can cancel it.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetAddressesAction;
import com.pelleza.android.services.responses.GetAddressesResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.List;

public class DeliveryAddressFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Passes the address through the arguments Bundle under the "address" key, so it survives
	 * fragment re-creation, which a constructor argument would not.
	 */
	public static DeliveryAddressFragment newInstance(Address add)
	{
		Bundle args = new Bundle();
		args.putSerializable("address", add);
		
		DeliveryAddressFragment f = new DeliveryAddressFragment();
		f.setArguments(args);
		
		return f;
	}
	
	private String tag = getClass().getSimpleName();

	private EditText addressEt;
	private EditText zipEt;
	private LinearLayout vSavedAddressPanel;
	
	/**
	 * Held so onDestroyView can hand the fetch to cancelWork once the view is gone.
	 */
	private ServiceTask mTask;
	
    public DeliveryAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fgmt_delivery_address, container, false);
        
        vSavedAddressPanel = (LinearLayout) view.findViewById(R.id.addressesSavedAddressesContainer);
        // Drops any children the layout declares, so the panel holds only rows added later by
        // bindAddress.
        vSavedAddressPanel.removeAllViews();
        

        return view;
    } 
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// The fetch is started before the fields are looked up; saved rows are added only from its
    	// success callback, never here.
    	doGetAddresses();
    	
    	Address a = getAddress();
    	addressEt = (EditText) getView().findViewById(R.id.registerAddress);
    	zipEt = (EditText) getView().findViewById(R.id.registerZipCode);
    	
    	// With no address argument the fields keep the layout's content; each field is set only
    	// when its source is non-null, and the zip field shows the postal code's name, not its
    	// label.
    	if(a != null)
    	{
    		if(a.address1 != null)
    		{
    			addressEt.setText(a.address1);
    		}
    		if(a.postal_code != null)
    		{
    			zipEt.setText(a.postal_code.name);
    		}
    	}
    	
    }
    
    private void doGetAddresses(){
    	final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
    	dialog.setMessage("Loading");
    	mTask = new ServiceTask(getActivity() , dialog , new GetAddressesAction(getActivity()));
    	mTask.setCallback(new TaskCallback<Result>() {
			
			@Override
			public void success(Context c, Result result) {
				GetAddressesResult aResult = (GetAddressesResult)result;
				// A result whose updated part is null adds no rows, so the panel stays empty;
				// failures go to the shared onFail handler instead.
				if(aResult.updated != null){
					List<Address> addresses = aResult.updated.addresses; 
					bindAddress(addresses);
				}
			}

			@Override
			public void fail(Context c, Throwable caught) {
				onFail(c, caught);
			}
		});
		// The stored access token, sent as oauth_token, is the only parameter of this request.
		ApiParam authTokenParam = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
		mTask.execute(new ServiceParam[]{authTokenParam});
    }
    
    /**
     * Appends one inflated row per address to the panel, in list order. Name, alias and phone
     * lines are shown only when their value is non-null and set to GONE otherwise, so they leave
     * no blank space; for example an address with alias null and phone "555" shows "Phone: 555"
     * and no alias line.
     */
    private void bindAddress(List<Address> addresses) {
    	
    	LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		
		for(Address address: addresses){
			View vAddress = layoutInflater.inflate(R.layout.lst_edit_address_item, null);
			TextView vAddressTitle = (TextView) vAddress.findViewById(R.id.address_title);
			TextView vAddressLocation = (TextView) vAddress.findViewById(R.id.address_location);
			TextView vAddressName = (TextView) vAddress.findViewById(R.id.address_name);
			TextView vAddressPhone = (TextView) vAddress.findViewById(R.id.address_phone);
			TextView vAddressAlias = (TextView) vAddress.findViewById(R.id.address_alias);
			
			vAddressTitle.setText(address.address1);
			
			vAddressLocation.setText(address.postal_code.label);
			
			if(address.first_name != null){
				vAddressName.setText(address.first_name + " " + address.last_name);
				vAddressName.setVisibility(View.VISIBLE);
			}else{
				vAddressName.setVisibility(View.GONE);
			}
			
			if(address.alias != null){
				vAddressAlias.setText(address.alias);
				vAddressAlias.setVisibility(View.VISIBLE);
			}
			else{
				vAddressAlias.setVisibility(View.GONE);
			}
			
			if(address.phone != null){
				vAddressPhone.setText("Phone: " + address.phone);
				vAddressPhone.setVisibility(View.VISIBLE);
			}
			else{
				vAddressPhone.setVisibility(View.GONE);
			}
			
			vSavedAddressPanel.addView(vAddress);
			
			View row = vAddress.findViewById(R.id.lstEditAddressItem);
			
			// Both the item root and the clickable row carry the Address; onClick reads it from
			// the row, whose id is the one matched by the lstEditAddressItem case.
			vAddress.setTag(address);
			row.setTag(address);
			row.setOnClickListener(this);
		}
	}

	@Override
    public void onClick(View v) 
    { 
    
    	// Done saves the typed text once address and zip are filled, the add button opens the add-address screen, and a saved row
    	// saves that address. Done and saved-row taps then go back.
    	switch (v.getId()) {
		case R.id.actionbar_right_btn:
			String addressS = addressEt.getText().toString();
			String zipCode = zipEt.getText().toString();
			// && short-circuits, so the zip field is only validated once the address field passes,
			// and nothing is saved unless both pass.
			if(validateField(addressEt, "Please enter your address") && validateField(zipEt, "Please enter the zip code")){
				
				dismissKeyboard(addressEt);;
				
				saveAddressToSessionPrefs(addressS, zipCode, zipCode);
				
				getHomeActivity().onBackPressed();
			}
		
			break;
			
		case R.id.addressBtnAdd:
			goToAddAddress(1);
			break;
			
		case R.id.lstEditAddressItem:
			Address address = (Address)v.getTag();
			
			// A saved row passes its postal code label and name as separate values, while the Done
			// path passes the typed zip for both.
			saveAddressToSessionPrefs(address.address1, address.postal_code.label, address.postal_code.name);
			
			getHomeActivity().onBackPressed();
			break;
			
		default:
			super.onClick(v);
			break;
		}
    	
    }

	@Override
	protected String getActionBarTitle() 
	{
		return "Delivery Address"; 
	}

	@Override
	protected String getActionBarRightBtnText() {
		
		return "Done";
	}
    
	@Override
	protected boolean hasActionBar() {
		
		return true;
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs when the view is torn down, since the fetch's callback writes rows into
        // vSavedAddressPanel, which belongs to that view.
        cancelWork(mTask);
    }

	@Override
	protected String getAnalyticsName() {
		return "Change Delivery Address Screen";
	}
}
