/*
 * Lists the user's saved credit cards, optionally limited to the types a restaurant accepts, and
 * lets the user pick, add, edit or delete one. onActivityCreated starts a fetch with cback, whose
 * success passes the cards to bindCreditCards. That method inflates one row per card into
 * vCreditCardsPanel, or shows an "accepts" label when nothing matches. A row tap either hands the
 * card to an OnCreditCardSelected callback and goes back, or opens the edit screen. Edit mode
 * shows delete controls on each row, and a confirmed delete clears the panel and fetches again
 * with the same cback.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelleza.android.model.CreditCard;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.actions.RemoveCreditCardAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetCreditCardsResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CreditCardsFragment extends BaseFragment implements OnClickListener{
	public static final SimpleDateFormat creditExpireFormat = new SimpleDateFormat("MM/yyyy", Locale.US);
	private LinearLayout vCreditCardsPanel;
	private TextView credit_card_accept;
	/**
	 * True while the delete controls are shown; the action-bar button passes its negation to
	 * toggleEditMode.
	 */
	private boolean mEditMode = false;
	/**
	 * Holds only the latest deletion task, so onDestroyView can cancel it; each delete replaces
	 * it.
	 */
	private ServiceTask mTask;
	private String tag = getClass().getSimpleName();
	/**
	 * A null restaurant means no filtering; it must be set before the fetch result arrives to take
	 * effect.
	 */
	private Restaurant restaurant;
	/**
	 * The tab number is stored in the arguments under "tab".
	 */
	public static CreditCardsFragment newInstance(int tab){
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		CreditCardsFragment f = new CreditCardsFragment();
		f.setArguments(args);
		return f;
	}

	public void setRestaurant(Restaurant resto) {
		this.restaurant = resto;
	}
	///CALLBACK
	public interface OnCreditCardSelected {
		void onCreditCardSelected(CreditCard card);
	}
	private OnCreditCardSelected callback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_credit_cards,
				container, false);
		view.findViewById(R.id.addressBtnAdd).setOnClickListener(this);
		view.findViewById(R.id.addressesBtnAddAddress).setOnClickListener(this);
		credit_card_accept = (TextView) view.findViewById(R.id.credit_card_accept);
		vCreditCardsPanel = (LinearLayout)view.findViewById(R.id.addressesSavedAddressesContainer);
		// The panel must start empty because bindCreditCards uses its child count to tell whether
		// any card was shown.
		vCreditCardsPanel.removeAllViews();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		doGetCreditCards(cback);
	}
	
	private TaskCallback<Result> cback = new TaskCallback<Result>() {
		@Override
		public void fail(Context context, Throwable caught) {
			onFail(context, caught);
        }
		@Override
		public void success(Context context, Result result) {
			GetCreditCardsResult aResult = (GetCreditCardsResult) result;
			// A null updated means no card list; then, if a restaurant is set, only its accepted
			// types are listed.
			if(aResult.updated!=null){
				List<CreditCard> cards = aResult.updated.creditCards;
				bindCreditCards(cards);
			}else{
				if(restaurant!=null){
					List<String> credit_card_resto = restaurant.credit_card_types;
					showCreditCardAcceptedByRestaurant(credit_card_resto);
				}
			}
		}
	};
	
	private void bindCreditCards(List<CreditCard> cards){
		if(restaurant!=null){
			List<String> credit_card_resto = restaurant.credit_card_types;
			// The outer loop runs over restaurant types, so rows follow the restaurant's order and
			// unmatched cards are hidden: types [Visa, Amex] with cards [Amex, Visa, Discover]
			// give rows Visa, Amex.
			for(String ccr : credit_card_resto){
				for(CreditCard cc: cards) {
					if(ccr.equals(cc.type)){
						showCreditCard(cc);
					}
				}
			}
			// If no card matched, the accepted types are shown instead of an empty list.
			if(vCreditCardsPanel.getChildCount()<1){
				showCreditCardAcceptedByRestaurant(credit_card_resto);
			}
		}else{
			for(CreditCard cc: cards) {
				showCreditCard(cc);
			}
		}
	}
	
	public void showCreditCardAcceptedByRestaurant(List<String> credit_card_list){
		// The label is built only while it is GONE, so later calls leave the first text. For
		// ["Visa", "Amex"] it reads "THIS RESTAURANT ACCEPTS VISA, AMEX."; an empty list leaves
		// "THIS RESTAURANT ACCEPTS " with no period.
		if (credit_card_accept.getVisibility()==View.GONE){
			credit_card_accept.setVisibility(View.VISIBLE);
			String label = "This restaurant accepts ";
			for(int i =0 ;i < credit_card_list.size();i++){
				if(i == (credit_card_list.size()-1)){
					label+=credit_card_list.get(i) +  ".";
				}
				else{
					label+=credit_card_list.get(i) +  ", ";
				}
			}
			credit_card_accept.setText(label.toUpperCase());
		}
	}

	public void showCreditCard(CreditCard cc){
		View vCard = getActivity().getLayoutInflater().inflate(R.layout.lst_edit_credit_card_item, null);
		
		TextView ccardBrand = (TextView) vCard.findViewById(R.id.creditCardBrand);
		TextView ccardUser = (TextView) vCard.findViewById(R.id.creditCardUser);
		TextView ccardNumber = (TextView) vCard.findViewById(R.id.creditCardNumber);
		TextView ccardExpires = (TextView) vCard.findViewById(R.id.creditCardExpires);
		TextView ccardLocation = (TextView) vCard.findViewById(R.id.creditCardLocation);
		ccardBrand.setText(cc.type);
		ccardUser.setText(cc.first_name + " " + cc.last_name);
		ccardNumber.setText("Number: xxxx xxxx xxxx " + cc.last4);
		// Month and year are printed as stored, with no zero padding, so month 3 shows as 3.
		ccardExpires.setText("Expires on:" + cc.expiration_month + "/" + cc.expiration_year);
		
		//GET LOCATION
		if(cc.billingAddress !=null){
			// Without a billing address, the location keeps the layout's default text.
			ccardLocation.setText(cc.billingAddress.address1);
		}
		// The card goes on the row root, where toggleEditMode reads it for deletion, and on the
		// inner clickable row, where onClick reads it.
		vCard.setTag(cc);
		vCreditCardsPanel.addView(vCard);
		//BIND CLICK FOR NORMAL MODE
		View row = vCard.findViewById(R.id.lstEditAddressItem);
		row.setTag(cc);
		row.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_right_btn:{
			toggleEditMode(!mEditMode);
			break;}
		case R.id.addressesBtnAddAddress:
		case R.id.addressBtnAdd:{
			goToAddCreditCard(getTab());
			break;}
		case R.id.lstEditAddressItem:{
			CreditCard card = (CreditCard)v.getTag();
			if(callback!=null){
				callback.onCreditCardSelected(card);
				// After the selection is delivered, the screen goes back to the caller.
				getHomeActivity().onBackPressed();
			}else{
				goToEditCreditCard(getTab(), card);
			}
			break;}
		default:{
			super.onClick(v);
			break;
		}
		}
	}

	private void doDeleteCreditCard(final CreditCard cc){
		Log.i(tag, "Deleting cc " + cc.type);
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		// The card id is sent as a string, together with the stored access token.
		mTask = new ServiceTask(getActivity(), dialog, new RemoveCreditCardAction(getActivity(), String.valueOf(cc.id),SessionStore.getPreferenceValue(getActivity(), "accessToken")));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				ApiResponse response = (ApiResponse) result;
				// The panel is cleared before the refetch; otherwise the rows would be appended
				// again and the child-count check in bindCreditCards would see stale rows.
				vCreditCardsPanel.removeAllViews();
				doGetCreditCards(cback);
			}
		});
		mTask.execute();
	}
	
	private void toggleEditMode(boolean enable){
		if(enable){
			mEditMode = true;
			// For each row, the first tap on the delete icon rotates it and slides in the full
			// delete button, and a second tap reverses this; tapping the full button deletes at
			// once.
			for(int i = 0; i< vCreditCardsPanel.getChildCount();i++){
				final View item = vCreditCardsPanel.getChildAt(i);
				final View delete = item.findViewById(R.id.addressesBtnDelete);
				delete.setVisibility(View.VISIBLE);
				delete.setTag(item.getTag());
				final View deleteFull = item.findViewById(R.id.addressBtnDeleteFull);
				deleteFull.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doDeleteCreditCard((CreditCard)item.getTag());
					}
				});
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// isShown is true only when the view and all its ancestors are visible.
						if(!deleteFull.isShown()){
							deleteFull.setVisibility(View.VISIBLE);
							delete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_90));
							deleteFull.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
						}else{
							deleteFull.setVisibility(View.GONE);
							delete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_back));
							deleteFull.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right));
						}
					}
				});
				((Button)getView().findViewById(R.id.actionbar_right_btn)).setText("Done");
				getView().findViewById(R.id.addressesBtnAddAddress).setVisibility(View.VISIBLE);
			}
		}else{
			// Leaving edit mode hides both controls on every row; the listeners stay attached but
			// cannot be reached while hidden.
			mEditMode = false;
			for(int i = 0; i< vCreditCardsPanel.getChildCount();i++){
				View item = vCreditCardsPanel.getChildAt(i);
				View delete = item.findViewById(R.id.addressesBtnDelete);
				View deleteFull = item.findViewById(R.id.addressBtnDeleteFull);
				delete.setVisibility(View.GONE);
				deleteFull.setVisibility(View.GONE);
				delete.setTag(item.getTag());
			}
			((Button)getView().findViewById(R.id.actionbar_right_btn)).setText("Edit");
			getView().findViewById(R.id.addressesBtnAddAddress).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected String getActionBarTitle() {
		return "Credit Card List";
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
		// Cancels a card deletion still running; BaseFragment cancels the list fetch when it is
		// destroyed.
		cancelWork(mTask);
	}

	public OnCreditCardSelected getCallback() {
		return callback;
	}

	/**
	 * This must be set before a row is tapped for the tap to count as a selection rather than an
	 * edit.
	 */
	public void setCallback(OnCreditCardSelected callback) {
		this.callback = callback;
	}

	@Override
	protected String getAnalyticsName() {
		return "Credit Cards Screen";
	}
}
