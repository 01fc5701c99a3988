/*
 * Shows the signed-in user's saved addresses as rows in a panel and lets the user add, edit or
 * delete them, or, in the search flow, pick one to search for restaurants near it. doGetAddresses
 * fetches the list with the stored access token, caches it in mAddresses and hands it to
 * bindAddress, which inflates one row per address and tags each row with its Address.
 * toggleEditMode later walks those rows to show delete controls, and a confirmed delete runs
 * doDeleteAddress, which clears the panel and fetches again. The toggleReload flag, together with
 * the retained instance, decides whether a newly created view refetches or rebinds the cached
 * list.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetAddressesAction;
import com.pelleza.android.services.actions.RemoveAddressAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetAddressesResult;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Calendar;
import java.util.List;

public class AddressesFragment extends BaseFragment  implements View.OnClickListener {
	/**
	 * Used as the log tag when an address is deleted.
	 */
	private String tag = getClass().getSimpleName();
	
	private LinearLayout vSavedAddressPanel;
	
	/**
	 * True while delete controls are shown; the action bar button flips it through toggleEditMode.
	 */
	private boolean mEditMode = false;

	/**
	 * Holds the latest fetch task started by doGetAddresses, which onDestroyView cancels; the
	 * delete task is kept in a local variable instead.
	 */
	private ServiceTask mTask;
	
	
	/**
	 * Last list the server returned; null until the first successful fetch, and reused by
	 * reloadData when a recreated view does not need fresh data.
	 */
	protected List<Address> mAddresses = null;
	
	/**
	 * When true, the next onActivityCreated refetches instead of rebinding mAddresses. It starts
	 * true so the first view always fetches; doGetAddresses clears it, and show() or opening an
	 * address for editing sets it again.
	 */
	private boolean toggleReload = true;
	
	
	/**
	 * Builds the plain address manager with only the tab index in its arguments.
	 */
	public static AddressesFragment newInstance(int tab) {
		Bundle args = new Bundle();
		args.putInt("tab", tab);
	  AddressesFragment f = new AddressesFragment();
	  f.setArguments(args);    
	  return f;
	}
	
	//for search flow 
	public static AddressesFragment newInstance(int tab, Service.ServiceType service,  Calendar date, double radius) {
		// Besides the tab, stores the service type, date and radius so that a tapped address can
		// start a restaurant search; the type and date go in as Serializable values.
		Bundle args = new Bundle();
		args.putSerializable("type", service);
		args.putSerializable("date", date);
		args.putDouble("radius", radius);
		args.putInt("tab", tab);
	  AddressesFragment f = new AddressesFragment();
	  f.setArguments(args);    
	  return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Keeps this instance, including mAddresses and toggleReload, across activity recreation, so
	  // a recreated view can rebind the cached list without a network call.
	  this.setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fgmt_addresses, container, false);
	    
	    // Both add buttons route to onClick, which sends them to the same add-address screen.
	    view.findViewById(R.id.addressBtnAdd).setOnClickListener(this);
	    view.findViewById(R.id.addressesBtnAddAddress).setOnClickListener(this);
	    
	    vSavedAddressPanel = (LinearLayout) view.findViewById(R.id.addressesSavedAddressesContainer);
	    // The panel starts empty for each new view.
	    vSavedAddressPanel.removeAllViews();
	    
	    
    return view;
	}
	
	
	@Override
	public void show() {
		super.show();
		// Fetches right away only when attached; otherwise it sets the flag so onActivityCreated
		// fetches once the activity exists, because doGetAddresses needs getActivity() for the
		// dialog and the token.
		if(getActivity()!=null)
			doGetAddresses();
		else
			toggleReload = true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  // Example: on first creation toggleReload is true, so reloadData(true) fetches; after a
	  // recreation it is false, and the cached list is rebound if one exists.
	  if(toggleReload)
		  reloadData(true);
	  else
		  reloadData(false);
	  
	}
	
	private void reloadData(boolean force) {
		// Falls back to a fetch when no list is cached yet, even if force is false.
		if(mAddresses==null || force)
			doGetAddresses();
		else
			bindAddress(mAddresses);
	}
	
	
	
	private void doGetAddresses() {
		// Cleared before the request so a later onActivityCreated reuses the result instead of
		// refetching.
		toggleReload = false;
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		mTask = new ServiceTask(this.getActivity(), dialog, new GetAddressesAction(getActivity()));
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				GetAddressesResult aResult = (GetAddressesResult) result;
				
				// A response without updated leaves both the panel and mAddresses as they were.
				if(aResult.updated != null) {
	      	List<Address> addresses = aResult.updated.addresses;
	      	// The view is bound first, then the list is cached for later rebinds.
	      	bindAddress(addresses);
	      	mAddresses = addresses;
				}
			}
		});
		// The token is read from stored preferences on every call.
		ApiParam authTokenParam = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
		mTask.execute(authTokenParam);	
	}
	
	/**
	 * Replaces the panel's rows with one row per address. Each address needs a non-null
	 * postal_code. When first_name, alias or phone is null, its view is hidden.
	 */
	private void bindAddress(List<Address> addresses) {
		// Requires an attached activity; the panel is emptied first so repeated binds never
		// duplicate rows.
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		vSavedAddressPanel.removeAllViews();
  	
		//add item by item
  	for (final Address address : addresses) {
  		// Inflated without a parent, then added to the panel below.
  		View vAddress = layoutInflater.inflate(R.layout.lst_edit_address_item, null);
  		TextView vAddressTitle = (TextView) vAddress.findViewById(R.id.address_title);
  		TextView vAddressLocation = (TextView) vAddress.findViewById(R.id.address_location);
  		TextView vAddressName = (TextView) vAddress.findViewById(R.id.address_name);
  		TextView vAddressPhone = (TextView) vAddress.findViewById(R.id.address_phone);
  		TextView vAddressAlias = (TextView) vAddress.findViewById(R.id.address_alias);
  		
  		vAddressTitle.setText(address.address1);
  		vAddressLocation.setText(address.postal_code.label);
  		
  		if(address.first_name!=null) {
  			// Example: first_name "Ana" and last_name "Ruiz" show as "Ana Ruiz".
  			vAddressName.setText(address.first_name + " "+address.last_name);
  			vAddressName.setVisibility(View.VISIBLE);
  		}
  		else 
  			vAddressName.setVisibility(View.GONE);
  		
  		if(address.alias!=null) {
  			vAddressAlias.setText(address.alias);
  			vAddressAlias.setVisibility(View.VISIBLE);
  		} else {
  			vAddressAlias.setVisibility(View.GONE);
  		}
  					
  		if(address.phone!=null) {
  			// Example: phone "555 0100" shows as "Phone: 555 0100".
  			vAddressPhone.setText("Phone: "+ address.phone);
  			vAddressPhone.setVisibility(View.VISIBLE);
  		} else {
  			vAddressPhone.setVisibility(View.GONE);
  		}
  		
  		vSavedAddressPanel.addView(vAddress);
  		final View item = vAddress.findViewById(R.id.lstEditAddressItem);
  		// The row root carries the Address for toggleEditMode, which reads tags from the panel's
  		// children; the inner item carries it for onClick.
  		vAddress.setTag(address);
  		item.setTag(address);
  		// Taps on the inner item reach onClick under the lstEditAddressItem case.
  		item.setOnClickListener(this);
  	}
	}
	
	@Override
	public void onClick(View v) {
	
	  switch(v.getId()) {

	  	// The action bar right button flips edit mode, and toggleEditMode switches its label
	  	// between Edit and Done.
	  	case R.id.actionbar_right_btn:
      	toggleEditMode(!mEditMode);
      	break;
    
      case R.id.addressesBtnAddAddress:
	  	case R.id.addressBtnAdd: {
	  		goToAddAddress(getTab());
	  	} break;
	  	
	  	
	  	case R.id.lstEditAddressItem: {
	  		final Address address  = (Address) v.getTag();
	  	
		  	// A non-null service type selects the search path, where the address starts a
		  	// restaurant search; otherwise the address opens for editing.
		  	if(getServiceType()!=null) {
		  		if(getRadius()>15 && getRadius()>15) {
		  		}
		  		
		  		this.doSearchRestaurants(address, getServiceType(), getSelectedDate(), getRadiusToFilter(), new TaskCallback<Result>() {
						@Override
						public void success(Context context, Result result) {
							SearchRestaurantsResult rResults = (SearchRestaurantsResult) result;
								
							// A null or empty result list shows a message and stays on this
							// screen; any results move on to the restaurants screen with the
							// chosen address.
							if(rResults.results==null || rResults.results.size()==0) {
								ConfirmationCallback callback = new ConfirmationCallback() {
									@Override
									public void onConfirm() {
									}
								};
								
								showMessageDialog(getActivity(), "Message", "We're sorry, but we don't currently have any restaurants in your area. " + 
																					 "If you're interested in helping us expand in your area, " +
																					 "please contact us at help@contact.example. Click OK to try again.");
								
							} else {
								goToRestaurantsFragment(getServiceType(), getSelectedDate(), getRadius(), address, rResults);
							}
						}
						
						@Override
						public void fail(Context context, Throwable caught) {
							onFail(context, caught);
						}
					});

				} else {
					// Set before leaving so that returning to this screen fetches the possibly
					// edited list.
					this.toggleReload = true;
  		  	goToAddAddress(1, address);
				}
	  	} break;
	  	
  	
	  	default: 
	  		// Unhandled ids go to BaseFragment.onClick.
	  		super.onClick(v);
	  		break;
	  }
	}
	
	

	
	/**
	 * Sends the address id as a string plus the stored token; on success it leaves edit mode,
	 * clears the rows and refetches.
	 */
	private void doDeleteAddress(Address address) {
		Log.i(this.tag, "Deleting address "+address.address1);
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
	  
		ServiceTask mTask = new ServiceTask(this.getActivity(), dialog, 
				new RemoveAddressAction(getActivity(), String.valueOf(address.id), SessionStore.getPreferenceValue(getActivity(), "accessToken")));
	
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				ApiResponse response = (ApiResponse) result;
				
				// Leaving edit mode resets the action bar label to Edit and hides the add button
				// before the rows are removed.
				toggleEditMode(false);
		  	// Cleared at once; the refetch binds the list again.
		  	vSavedAddressPanel.removeAllViews();
		  	doGetAddresses();
			}
		});
	   
	  // Runs with no parameters because the id and token were already given to
	  // RemoveAddressAction.
	  mTask.execute();
	}
	
	
	/**
	 * Needs the fragment's view, since the action bar button and the add button are found through
	 * getView().
	 */
	private void toggleEditMode(boolean enable) {
		if(enable) {
  		mEditMode = true;
  		// Wires the controls of the rows that exist now; rows bound later by bindAddress start
  		// without them.
  		for(int i=0 ; i<vSavedAddressPanel.getChildCount() ; i++) {
  			final View item = vSavedAddressPanel.getChildAt(i);
  			final View delete = item.findViewById(R.id.addressesBtnDelete);
  			
  			delete.setVisibility(View.VISIBLE);
  			// Copies the row's Address onto the small delete icon.
  			delete.setTag(item.getTag());
  			
  			 final View deleteFull = item.findViewById(R.id.addressBtnDeleteFull);
  			 
  			 // The full delete button removes the row's address at once, with no further prompt.
  			 deleteFull.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    doDeleteAddress((Address) item.getTag());					
					}
				});
  			 
  			delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The small icon toggles the full button: the first tap shows it with a
						// rotate and a slide-in, the next tap hides it with a rotate back and a
						// slide-out.
						if(!deleteFull.isShown()) {
							deleteFull.setVisibility(View.VISIBLE);
							delete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_90));
							deleteFull.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
						} else {
							deleteFull.setVisibility(View.GONE);
							
							delete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_back));
							deleteFull.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right));
						}
						
					}
				});

  			((Button) getView().findViewById(R.id.actionbar_right_btn)).setText("Done");
  			// These two steps run inside the loop, so with no rows the label and the add button
  			// keep their current state.
  			getView().findViewById(R.id.addressesBtnAddAddress).setVisibility(View.VISIBLE);
  		}
    } else {
  		mEditMode = false;
  		for(int i=0 ; i<vSavedAddressPanel.getChildCount() ; i++) {
  			View item = vSavedAddressPanel.getChildAt(i);
  			 final View delete = item.findViewById(R.id.addressesBtnDelete);
  			 
  			 final View deleteFull = item.findViewById(R.id.addressBtnDeleteFull);

  			delete.setVisibility(View.GONE);
  			// Both controls are hidden, so the next edit mode starts with every full delete button
  			// closed.
  			deleteFull.setVisibility(View.GONE);
  			delete.setTag(item.getTag());
  		}
  		
  		((Button) getView().findViewById(R.id.actionbar_right_btn)).setText("Edit");
  		getView().findViewById(R.id.addressesBtnAddAddress).setVisibility(View.GONE);
    }
	}


	@Override
	protected String getActionBarTitle() {
		return "Saved Addresses";
	}

	
	
	@Override
	protected String getActionBarRightBtnText() {
		return "Edit";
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
	  // Cancels the task held in mTask, the latest address fetch, when the view goes away.
	  cancelWork(mTask);
	}

	@Override
	protected String getAnalyticsName() {
		return "Addresses Screen";
	}

}
