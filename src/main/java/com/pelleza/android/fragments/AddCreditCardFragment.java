/*
 * Shows a credit-card form that either adds a new card or edits the card passed in its arguments.
 * The input views are looked up once in `onActivityCreated` and kept in fields, and `onClick`
 * later reads them. Tapping the card-type row opens an option chooser whose choice is written into
 * the card-type text. Pressing the action bar's right button validates the form, reads both expiry
 * spinners, and calls either `doUpdateCreditCard` or `doAddCreditCard`. Both calls toast and go
 * back on success.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.ToastUtils;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.CreditCard;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.UpdateCreditCardAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Arrays;
import java.util.List;

public class AddCreditCardFragment extends BaseFragment implements View.OnClickListener{

	private String tag = getClass().getSimpleName();

	/**
	 * These views are set in `onActivityCreated` and are null before it runs, so `onClick` relies
	 * on that call having happened first.
	 */
	private EditText cardNumberEt;
	private EditText cardNameEt;
	private EditText firstNameEt;
	private EditText lastNameEt;
	private EditText addressEt;
	private EditText addressEt2;
	private EditText zipEt;
	private EditText phoneEt;
	private TextView cardTypeText;
	private Spinner expMonthSp;
	private Spinner expYearSp;

	public static AddCreditCardFragment newInstance() {
		
		AddCreditCardFragment f = new AddCreditCardFragment();
		return f;
	}
	
	/**
	 * Edit mode: the card is stored under "creditCard", and its presence switches the prefilling,
	 * the title and the save path.
	 */
	public static AddCreditCardFragment newInstance(CreditCard c) {
		
		Bundle args = new Bundle();
		args.putSerializable("creditCard", c);	
		
		AddCreditCardFragment f = new AddCreditCardFragment();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Returns null when there is no arguments bundle or no card under the key, which is how add
	 * mode is detected.
	 */
	private CreditCard getSelectedCard() {
		
		return getArguments() != null ? (CreditCard) getArguments().getSerializable("creditCard")
				: null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate (R.layout.fgmt_addcreditcard, container, false);
		
		// The card-type row is clickable, and its clicks come back to `onClick` under the id
		// `cardType`.
		view.findViewById(R.id.cardType).setOnClickListener(this);
		
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		cardNameEt = (EditText) getView().findViewById(R.id.cardName);
		cardNumberEt = (EditText) getView().findViewById(R.id.cardNumber);
		cardTypeText = (TextView) getView().findViewById(R.id.cardTypeText);
		firstNameEt = (EditText) getView().findViewById(R.id.cardFirstName);
		lastNameEt = (EditText) getView().findViewById(R.id.cardLastName);
		addressEt = (EditText) getView().findViewById(R.id.cardAddress);
		addressEt2 = (EditText) getView().findViewById(R.id.cardAddress2);
		zipEt = (EditText) getView().findViewById(R.id.cardZipCode);
		phoneEt = (EditText) getView().findViewById(R.id.cardPhone);
		
		expMonthSp = (Spinner) getView().findViewById(R.id.cardExpirationMonthSpinner);
		expYearSp = (Spinner) getView().findViewById(R.id.cardExpirationYearSpinner);
		
		
		// Edit mode shows the edit message and prefills only non-null or in-range values, leaving
		// other views at their layout defaults.
		if (getSelectedCard() != null) {
			
			getView().findViewById(R.id.cardEditCardMessage).setVisibility(View.VISIBLE);
			CreditCard card = getSelectedCard();
			
			if (card.last4 != null) {
				// Only the last four digits are known, so the number field shows a masked form,
				// e.g. last4 "1234" gives "xxxx xxxx xxxx 1234".
				cardNumberEt.setText("xxxx xxxx xxxx " + card.last4);
			}
			if (card.type != null) {
				cardTypeText.setText(card.type);
			}
			if (card.alias != null) {
				cardNameEt.setText(card.alias);
			}
			if (card.billingAddress != null && card.billingAddress.address1 != null) {
				addressEt.setText(card.billingAddress.address1);
			}
			if (card.billingAddress != null && card.billingAddress.postal_code != null) {
				zipEt.setText(card.billingAddress.postal_code.name);
			}		
			// A month of 0 is treated as unset; otherwise the spinner position equals the month
			// number, e.g. month 5 selects position 5.
			if (card.expiration_month != 0) {
				expMonthSp.setSelection(card.expiration_month);
			}
			// Years from 2013 map to position year minus 2012, e.g. 2015 selects position 3;
			// earlier years leave the spinner's default selection.
			if (card.expiration_year >= 2013) {
				expYearSp.setSelection(card.expiration_year - 2012);
			}
			
			if (card.first_name != null) {
				firstNameEt.setText(card.first_name);
			}
			if (card.last_name != null) {
				lastNameEt.setText(card.last_name);
			}
		} else {
			// Add mode hides the edit message entirely, so it takes no space.
			getView().findViewById(R.id.cardEditCardMessage).setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		
		// Fills the chooser from the `credit_card_types` string array. The chosen string is
		// written into `cardTypeText`, which save later reads as the card type.
		case R.id.cardType: {
			
			
			String typeChooserTitle = "Credit Card";
			String[] stringArray = getResources().getStringArray(R.array.credit_card_types);
			List<String> strings = Arrays.asList(stringArray);
			
			OptionChooserFragment.OnItemSelected onFilterSelected = new OptionChooserFragment.OnItemSelected() {
				
				@Override
				public void onSelected(String item) {
					
					cardTypeText.setText(item);
				}
			};
			goToOptionChooser(typeChooserTitle, strings, onFilterSelected);
		}
			break;
		

		// All text is read before validation, and the read values, not the views, are what get
		// sent.
		case R.id.actionbar_right_btn:
			
			
			String address = addressEt.getText().toString();
			String address2 = addressEt2.getText().toString();
			String zipCode = zipEt.getText().toString();
			String cardAlias = cardNameEt.getText().toString();
			String cardType = cardTypeText.getText().toString();
			String firstName = firstNameEt.getText().toString();
			String lastName = lastNameEt.getText().toString();
			String phone = phoneEt.getText().toString();
			String cardNumber = cardNumberEt.getText().toString();
			boolean valid = false;
			
			// The card number is always validated in its own statement. The remaining checks stop
			// at the first failing field, and &= makes `valid` true only if the card number passed
			// too.
			valid = validateField(cardNumberEt, "Please enter the credit card number");		 
			valid &= validateField(firstNameEt,"Please enter your first name")
					&& validateField(lastNameEt, "Please enter your last name")
					&& validateField(addressEt, "Please enter your address")
					&& validateField(zipEt, "Please enter the zip code");
			
			// Expiry values are the spinners' selected items turned into strings and sent as-is.
			String expirationYear = expYearSp.getSelectedItem().toString();
			String expirationMonth = expMonthSp.getSelectedItem().toString();
			
			if (valid) {
				
				dismissKeyboard(addressEt);
				
				// A card passed in the arguments selects the update call, otherwise a new card is
				// added.
				if (getSelectedCard() != null) {
					doUpdateCreditCard(getSelectedCard(), cardType, cardNumber, expirationYear, expirationMonth, cardAlias, firstName, lastName, address, address2, zipCode, phone);
					
				} else {
				
					doAddCreditCard(cardAlias, cardType, cardNumber, firstName, lastName, expirationYear, expirationMonth, address, address2, zipCode, phone, new TaskCallback<Result>() {
						
						@Override
						public void fail(Context context, Throwable caught) {
							onFail(context, caught);
						}
						
						@Override
						public void success(Context context, Result result) {
							
							ApiResponse response = (ApiResponse) result;
							ToastUtils.showToast(getActivity(), "Credit card has been added");
							getHomeActivity().onBackPressed();
						}
					});	
				}	
			}
			
			break;
			
		default:
			super.onClick(v);
			break;
		}
		
	}
	
	/**
	 * Builds a `ServiceTask` with a progress dialog and an `UpdateCreditCardAction`. The action
	 * gets the session "accessToken" and the card id as a string. Success toasts and pops the
	 * screen, and failure goes to `onFail`.
	 */
	private void doUpdateCreditCard(CreditCard card, String cardType, String cardNumber,  String expYear, String expMonth, String alias, String firstName, String lastName, String address1, 
			String address2, String zipCode, String phone) {
		
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		String aTkn = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		
		ServiceTask mTask =
				new ServiceTask(getActivity(), dialog,
						new UpdateCreditCardAction(getActivity(), aTkn, String.valueOf(card.id)));
		mTask.setCallback(new TaskCallback<Result>() {
			

			public void fail(Context context, Throwable caught) {
				
				onFail(context, caught);

			}

			@Override
			public void success(Context context, Result result) {
				
				ApiResponse response = (ApiResponse) result;
			
				ToastUtils.showToast(getActivity(), "The credit card has been added");
				getHomeActivity().onBackPressed();
					
			}
		});
		
		// Billing fields are sent under "billing_" prefixed names, while the cardholder names and
		// alias use plain names.
		ApiParam typeParam = ApiParam.makeParam("type", cardType);
		ApiParam numberParam = ApiParam.makeParam("number", cardNumber);
		ApiParam expirationYearParam = ApiParam.makeParam("expiration_year", expYear);
		ApiParam expirationMonthParam = ApiParam.makeParam("expiration_month", expMonth);
		ApiParam aliasParam = ApiParam.makeParam("alias", alias);
		ApiParam firstNameParam = ApiParam.makeParam("first_name", firstName);
		ApiParam lastNameParam = ApiParam.makeParam("last_name", lastName);
		ApiParam billingAddress1Param = ApiParam.makeParam("billing_address1", address1);
		ApiParam billingAddress2Param = ApiParam.makeParam("billing_address2", address2);
		ApiParam billingPostalCodeParam = ApiParam.makeParam("billing_postal_code", zipCode);
		ApiParam billingPhoneParam = ApiParam.makeParam("billing_phone", phone);

		
		mTask.execute(new ServiceParam[]{typeParam,numberParam, expirationYearParam, expirationMonthParam, aliasParam, firstNameParam, lastNameParam, billingAddress1Param, 
				billingAddress2Param, billingPostalCodeParam, billingPhoneParam});
		
	}

	@Override
	protected String getActionBarTitle() {
		// Same test as the save path: a card in the arguments means edit.
		return getSelectedCard() != null ? "Edit Credit Card" : "Add Credit Card";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}
	

	@Override
	protected String getActionBarRightBtnText() {
		return "Save";
	}
}
