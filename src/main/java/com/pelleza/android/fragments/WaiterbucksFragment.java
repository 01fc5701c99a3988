/*
 * Lets the user enter how much WaiterBucks credit to apply to the current cart and pushes that
 * amount to the server. onCreateView shows the stored balance from the "waiterbucksBalance"
 * preference and pre-fills the field from the cart. Tapping the action bar button writes the
 * parsed amount into the cart, then runs doUpdateCart. doUpdateCart calls updateCartWaiterBucks
 * and, on success, copies the server's balance fields into the same cart before going back.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.utils.SessionStore;

/**
 * Sets how much WaiterBucks credit the cart uses. Done sends the amount to the server.
 */
public class WaiterbucksFragment extends BaseFragment implements
View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private String tag = getClass().getSimpleName();
	private EditText gratuityFixedTip;

	/**
	 * Create a new instance of WaiterbucksFragment for the given cart.
	 */
	public static WaiterbucksFragment newInstance(Cart cart) {
		Bundle args = new Bundle();

		args.putSerializable("cart", cart);
		WaiterbucksFragment f = new WaiterbucksFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myInflatedView = inflater.inflate(R.layout.fgmt_waiterbucks,
				container, false);

		
		gratuityFixedTip = (EditText) myInflatedView
				.findViewById(R.id.gratuityFixedTip);

		
		double newBalance = SessionStore.getFloatPreferenceValue(getActivity(),
				"waiterbucksBalance");
		TextView balanceText = (TextView) myInflatedView
				.findViewById(R.id.waiterbucksBalanceText);
		balanceText.setText("WaiterBucks Balance: $" + formatPrice(newBalance));

		// The field is pre-filled only when a positive amount is already set. An amount of 0
		// leaves the field empty, and Done turns an empty field back into 0.0.
		if(getCart().waiterBucksAmount > 0) {
			gratuityFixedTip.setText(String.valueOf(getCart().waiterBucksAmount));
		}
		
		return myInflatedView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		double tip = getCart().tip;
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		final int id = view.getId();
		switch (id) {
		

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		
		case R.id.actionbar_right_btn:
			dismissKeyboard(v);
			try {
				String amountText = gratuityFixedTip.getText().toString();
				Double amount;
				// An empty field means using no credit at all.
				if(amountText == null || amountText.length() == 0) {
					getCart().waiterBucksAmount = 0.0;
				} else {
					// If parsing fails, for example on "abc", the exception is caught,
					// waiterBucksAmount keeps its previous value, and doUpdateCart still runs
					// below.
					amount = Double.parseDouble(amountText);
					getCart().waiterBucksAmount = amount;
				}
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			doUpdateCart();
			break;
		default:
			super.onClick(v);
		}
	}

	private void doUpdateCart() {
		// The balance is read again from the preference at send time rather than reusing the value
		// shown on screen.
		double balance = SessionStore.getFloatPreferenceValue(getActivity(),
				"waiterbucksBalance");
		updateCartWaiterBucks(getCart(), true, balance, new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable e) {
				onFail(context, e);
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "cart updated");

				CreateCartResult cartResult = (CreateCartResult) result;
				// Only the first cart in the response is read, and its three fields overwrite the
				// local cart that later screens see.
				getCart().balance = cartResult.updated.carts.get(0).balance;
				getCart().use_waiterbucks = cartResult.updated.carts.get(0).use_waiterbucks;
				getCart().use_waiterbucks_amount = cartResult.updated.carts.get(0).use_waiterbucks_amount;
				
				
				// Returns to the previous screen only after the cart has been updated from the
				// response.
				getHomeActivity().onBackPressed();
			}
		});
	}

	@Override
	protected String getActionBarTitle() {
		return "WaiterBucks";
	}
	
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	
	@Override
	protected String getActionBarRightBtnText() {
		return "Done";
	}

}
