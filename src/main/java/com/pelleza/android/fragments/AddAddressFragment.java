/*
 * Shows a form for entering a delivery address, prefilled from an `Address` argument when one is
 * given, and acts on it when the action bar's right button is pressed. `onClick` reads and
 * validates the fields, then takes one of three paths. It updates the existing address through
 * `doUpdateAddress`, or creates a new one through `doAddAddress`, or builds an unsaved `Address`
 * from just the street and zip. The created and unsaved paths end in
 * `doSearchRestaurantsForAddress`. That method searches for restaurants only when a service type
 * is set, and otherwise just goes back.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.PostalCode;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.UpdateAddressAction;
import com.pelleza.android.services.responses.AddAddressesResult;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.utils.ToastUtils;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Calendar;

public class AddAddressFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Log tag, used when the entered street address is logged during the Done handling.
	 */
	private String tag = getClass().getSimpleName();

	/**
	 * No arguments bundle is set, so there is neither an address to edit nor a service type, and
	 * the full form is shown for a new address.
	 */
	public static AddAddressFragment newInstance() {
		
		AddAddressFragment f = new AddAddressFragment();
		return f;
	}
	
	/**
	 * Edit mode: the address is stored under the key "address"; `onActivityCreated` prefills the
	 * form from it, and Done sends an update for it.
	 */
	public static AddAddressFragment newInstance(Address a) {
		
		Bundle args = new Bundle();
		args.putSerializable("address", a);	
		
		AddAddressFragment f = new AddAddressFragment();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Service-type mode: the type, delivery time and radius go into the arguments bundle. A
	 * non-null service type selects the short layout and a lighter validation rule, and sends the
	 * restaurant search after Done.
	 */
	public static AddAddressFragment newInstance(Service.ServiceType service, Calendar deliveryTime, double radiusToFilter) {
		
		Bundle args = new Bundle();
		args.putSerializable("type", service);	
		args.putSerializable("date", deliveryTime);	
		args.putDouble("radius", radiusToFilter);
		
		AddAddressFragment f = new AddAddressFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;
		// A service type set at creation picks the short layout; every other case inflates the
		// full form.
		if (getServiceType() != null) {
			view = inflater.inflate(R.layout.fgmt_addaddress_short, container, false);
		} else {
			view = inflater.inflate(R.layout.fgmt_addaddress, container, false);
		}
		
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Prefilling happens only when editing. Each field is set only when its model value is
		// non-null, so a missing value leaves the layout's default text in place. The zip field
		// shows the `name` of the address's `postal_code`.
		if (this.getAddress() != null) {
			
			Address address = getAddress();
			EditText username = (EditText) getView().findViewById(R.id.registerUsername);
			EditText firstName = (EditText) getView().findViewById(R.id.registerFirstName);
			EditText lastName = (EditText) getView().findViewById(R.id.registerLastName);
			EditText company = (EditText) getView().findViewById(R.id.registerCompany);
			EditText addresss1 = (EditText) getView().findViewById(R.id.registerAddress);
			EditText address2 = (EditText) getView().findViewById(R.id.registerApartment);
			EditText zipCode = (EditText) getView().findViewById(R.id.registerZipCode);
			EditText phone = (EditText) getView().findViewById(R.id.registerPhone);
			EditText comments = (EditText) getView().findViewById(R.id.addAddressComments);
			
			if (address.alias != null) {
				username.setText(address.alias);
			}
			if (address.address1 != null) {
				addresss1.setText(address.address1);
			}		
			if (address.address2 != null) {
				address2.setText(address.address2);
			}
			if (address.postal_code != null) {
				zipCode.setText(address.postal_code.name);
			}
			if (address.first_name != null) {
				firstName.setText(address.first_name);
			}
			if (address.last_name != null) {
				lastName.setText(address.last_name);
			}
			if (address.company != null) {
				company.setText(address.company);
			}
			if (address.phone != null) {
				phone.setText(address.phone);
			}	
			if (address.comments != null) {
				comments.setText(address.comments);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		
		
		// Only the action bar's right button is handled here; any other clicked id is passed to
		// the base class.
		switch (v.getId()) {
		case R.id.actionbar_right_btn:
			
			EditText addresss1 = (EditText) getView().findViewById(R.id.registerAddress);
			String addresss = addresss1.getText().toString();
			
			EditText zip = (EditText) getView().findViewById(R.id.registerZipCode);
			String zipCode = zip.getText().toString();
			
			boolean valid = false;
			
			String username = null;
			String firstName = null;
			String lastName = null;
			String company = null;
			String address2 = null;
			String phone = null;
			String comments = null;
			
			// `findViewById` returns null when the inflated layout has no view with that id. In
			// that case the matching string stays null and is still passed on to the update or add
			// call.
			EditText usernameEt = (EditText) getView().findViewById(R.id.registerUsername);
			if (usernameEt != null && usernameEt.getText() != null) {
				username = usernameEt.getText().toString();
			}
			
			EditText firstNameEt = (EditText) getView().findViewById(R.id.registerFirstName);
			if (firstNameEt != null && firstNameEt.getText() != null) {
				firstName = firstNameEt.getText().toString();
			}
			
			EditText lastNameEt = (EditText) getView().findViewById(R.id.registerLastName);
			if (lastNameEt != null && lastNameEt.getText() != null) {
				lastName = lastNameEt.getText().toString();
			}
			
			EditText companyEt = (EditText) getView().findViewById(R.id.registerCompany);
			if (companyEt != null && companyEt.getText() != null) {
				company = companyEt.getText().toString();
			}
			
			EditText address2Et = (EditText) getView().findViewById(R.id.registerApartment);
			if (address2Et != null && address2Et.getText() != null) {
				address2 = address2Et.getText().toString();
			}
			
			EditText phoneEt = (EditText) getView().findViewById(R.id.registerPhone);
			if (phoneEt != null && phoneEt.getText() != null) {
				phone = phoneEt.getText().toString();
			}
			
			EditText comentsEt = (EditText) getView().findViewById(R.id.addAddressComments);
			if (comentsEt != null && comentsEt.getText() != null) {
				comments = comentsEt.getText().toString();
			}
			
			// Editing or service-type mode requires only street and zip, while a new address
			// without a service type also requires first and last name.
			if (getAddress() != null || this.getServiceType() != null) {	
				valid = validateField(addresss1,"Please enter your address")
						&& validateField( zip,"Please enter the zip code");
						
			} else {
				
				// The && chain stops at the first failing field. For example, with an empty last
				// name, `validateField` is never called for the address or zip.
				valid = validateField(firstNameEt,"Please enter your first name")
						&& validateField(lastNameEt, "Please enter your last name")
						&& validateField(addresss1, "Please enter your address")
						&& validateField(zip, "Please enter the zip code");
				
			}
			
			Log.i(tag,"The address is " + addresss);
			
		
			if (valid) {
				
				dismissKeyboard(addresss1);
				
				// An existing address always takes the update path, even when a service type is
				// also set. The add path needs a logged-in user and no service type. Everything
				// else falls through to an unsaved address.
				if (getAddress() != null) {	
					doUpdateAddress(getAddress(), username, firstName, lastName, company, addresss, address2, zipCode, phone, comments);
					
				} else if ( AppUtils.isLoggedIn(getActivity()) && this.getServiceType() == null ) {
					
					// On success the first entry of `res.updated.addresses` is taken as the new
					// address. This branch requires no service type, so
					// `doSearchRestaurantsForAddress` then simply goes back.
					doAddAddress(username, firstName, lastName, company, addresss, address2, zipCode, phone, comments, new TaskCallback<Result>() {
						
						public void fail(Context context, Throwable caught) {
							onFail(context, caught);
						};
						
						@Override
						public void success(Context context, Result result) {
							AddAddressesResult res = (AddAddressesResult) result;
							
							ToastUtils.showToast(getActivity(), "Address has been created");
							

							Address address = res.updated.addresses.get(0);
							doSearchRestaurantsForAddress(address, getRadius());
							
						}
					});
					
				} else {
					// Search with an unsaved address built from the entered fields
					Address a = new Address();
					// Only the street line and a new `PostalCode` with the zip are filled in;
					// every other `Address` field keeps its default.
					a.address1 = addresss;
					a.postal_code = new PostalCode();
					a.postal_code.name = zipCode;
					doSearchRestaurantsForAddress(a, getRadius());
				}
				
			}
			break;
		default:
			super.onClick(v);
			break;
		}
		
	}


	/**
	 * Builds a `ServiceTask` showing a progress dialog. It uses `UpdateAddressAction` with the
	 * session's "accessToken" preference and the address id as a string. The callback is attached
	 * before `execute`, so both outcomes reach it.
	 */
	private void doUpdateAddress(Address a, String username, String firstName, String lastName, String company, String address1, String address2, String zipCode, String phone, String commnets) {
		
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		
		ServiceTask mTask =
				new ServiceTask(getActivity(), dialog,
						new UpdateAddressAction(getActivity(), aTkn, String.valueOf(a.id)));
		// On success the user sees a toast and the screen is popped with a back press; failures go
		// to the shared `onFail` handler.
		mTask.setCallback(new TaskCallback<Result>() {
			

			public void fail(Context context, Throwable caught) {
				
				onFail(context, caught);

			}

			@Override
			public void success(Context context, Result result) {
				
				AddAddressesResult result1 = (AddAddressesResult) result;
			
				ToastUtils.showToast(getActivity(), "Address has been updated");
				getHomeActivity().onBackPressed();
					
			}
		});
		
		ApiParam address1Param = ApiParam.makeParam("address1", address1);
		ApiParam address2Param = ApiParam.makeParam("address2", address2);
		ApiParam firstNameParam = ApiParam.makeParam("first_name", firstName);
		ApiParam lastNameParam = ApiParam.makeParam("last_name", lastName);
		ApiParam companyParam = ApiParam.makeParam("company", company);
		ApiParam aliasParam = ApiParam.makeParam("alias", username);
		// The same zip string is sent twice, once as "postal_code" and once as "zip_code".
		ApiParam postalCodeParam = ApiParam.makeParam("postal_code", zipCode);
		ApiParam zipCodeParam = ApiParam.makeParam("zip_code", zipCode);
		ApiParam phoneParam = ApiParam.makeParam("phone", phone);
		ApiParam commentsParam = ApiParam.makeParam("comments", commnets);
		
		mTask.execute(new ServiceParam[]{aliasParam, firstNameParam, lastNameParam, companyParam, address1Param, address2Param, postalCodeParam, zipCodeParam, phoneParam, commentsParam});
		
	}
	
	/**
	 * With a service type, searches using that type, the selected date and `getRadiusToFilter()`.
	 * The `radius` argument is used only when handing the results to the restaurants screen.
	 */
	private void doSearchRestaurantsForAddress(final Address a, final double radius) {
		
		if (getServiceType() != null) {
			doSearchRestaurants(a, getServiceType(), getSelectedDate(), getRadiusToFilter(),new TaskCallback<Result>() {
				
				@Override
				public void success(Context context, Result result) {
					
					SearchRestaurantsResult rResults = (SearchRestaurantsResult) result;
					
					// A non-null, non-empty result list pops this screen and then opens the
					// restaurants screen with the address and results.
					if (rResults.results != null && rResults.results.size() != 0) {
				
						getHomeActivity().onBackPressed();
						goToRestaurantsFragment(getServiceType(), getSelectedDate(), radius ,a, rResults);
					}
					else {
						
						ConfirmationCallback callback = new ConfirmationCallback() {
							
							@Override
							public void onConfirm() {
								
							}
						};
						
						StringBuilder message = new StringBuilder();
						message.append("We're sorry, but we don't currently have any restaurants in your area. If you're interested in helping us expand in your area, please contact us at service@mail.example. Click OK to try again.");
						
						// Zero or null results keep the user on this form and show a dialog, so
						// they can edit the address and press Done again.
						showMessageDialog(getActivity(), "Message", message.toString());
					}
					
				}
				
				@Override
				public void fail(Context context, Throwable caught) {
					onFail(context, caught);
				}
			});
		} else {
			// Without a service type no search is made, and the screen is just popped.
			getHomeActivity().onBackPressed();
			
		}
		
	}

	@Override
	protected String getActionBarTitle() {
		return "New Address";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}
	

	/**
	 * Label for the action bar's right button; `onClick` treats the id `actionbar_right_btn` as
	 * the save action.
	 */
	@Override
	protected String getActionBarRightBtnText() {
		return "Done";
	}
}
