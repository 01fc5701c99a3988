/*
 * Lets the user type a promotion code and applies it to the cart passed in through newInstance.
 * Applying writes the code into the cart's promo_code field and sends the cart through
 * updateCartPromoCode, and the reply decides what happens next. If the updated cart carries promo
 * comments, they are shown in the warning view and the screen stays; otherwise the screen goes
 * back. Typing in the field or tapping it hides the warning.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.services.responses.CreateCartResult;

public class PromotionCodeFragment extends BaseFragment {

	/**
	 * Tag for logging by this class name
	 */
	protected final String tag = getClass().getSimpleName();
	
	private Button buttonApplyPromo;
	
	private TextView warnPromotionTextView;
	
	private EditText registerPromotionCode;

	/**
	 * The only needed constructor
	 */
	public static PromotionCodeFragment newInstance(Cart item) {
		// The cart travels as a serializable argument under the key "cart", so it survives
		// recreation of the fragment.
		Bundle args = new Bundle();
		args.putSerializable("cart", item);
		
		PromotionCodeFragment f = new PromotionCodeFragment();
		f.setArguments(args);
		
		return f;
	}
	
	
	@Override
	protected String getActionBarTitle() {
		return "Promo Code";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fgmt_promotion_code, container, false);
		
		TextView title = (TextView)view.findViewById(R.id.actionbar_title);
		title.setText(getActionBarTitle());
		
		registerPromotionCode = (EditText)view.findViewById(R.id.registerPromotionCode);
		warnPromotionTextView = (TextView)view.findViewById(R.id.warningPromotionTextView);
		buttonApplyPromo = (Button)view.findViewById(R.id.buttonApplyPromo);

		// The fragment itself is the click listener, and its onClick below picks out the Apply
		// button by id.
		buttonApplyPromo.setOnClickListener(this);
		
		registerPromotionCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				warnPromotionTextView.setVisibility(View.GONE);
			}
		});
		
		// Any key hides the warning. On key-down, Enter dismisses the keyboard and applies the
		// text as typed, and Back leaves the screen.
		registerPromotionCode.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean retVal = true;
				warnPromotionTextView.setVisibility(View.GONE);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_ENTER:
						Log.d(tag, "Enter key pressed");
						dismissKeyboard(v);
						doApplyPromotionCode(registerPromotionCode.getText().toString());
						break;
					case KeyEvent.KEYCODE_BACK:
						getHomeActivity().onBackPressed();
						break;
					default:
						retVal = false;
						break;
					}
				}
				// Every key-up event returns true and is consumed. Among key-down events, only
				// Enter and Back are consumed.
				return retVal;
			}
			});
		
		return view;
	}

	private void doApplyPromotionCode(String promoCode) {
		Log.d(tag,"Apply promotion code");
		getCart().promo_code = promoCode;
		doUpdateCart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
			case R.id.buttonApplyPromo: {
				
				dismissKeyboard(v);
				
				String promoCode = registerPromotionCode.getText().toString();
				// An empty code is never sent. The warning appears with whatever text it currently
				// holds.
				if (promoCode.equals("")) {
					warnPromotionTextView.setVisibility(View.VISIBLE);
				} else 
					doApplyPromotionCode(promoCode);
					
				break;
			}
		}
	}

	private void doUpdateCart()
	{
		updateCartPromoCode(getCart(), new TaskCallback<Result>() {

			// On failure the warning view is shown without changing its text.
			public void fail(Context context, Throwable caught) {
				warnPromotionTextView.setVisibility(View.VISIBLE);
			}

			public void success(Context context, Result result) {
				
				Log.i(tag,"cart updated");
				
				CreateCartResult res = (CreateCartResult) result;
				// Only the first cart in the response is read.
				String promoComments = res.updated.carts.get(0).promo_comments;
				if (promoComments != null && (!promoComments.equals(""))) {
					warnPromotionTextView.setText(promoComments);
					warnPromotionTextView.setVisibility(View.VISIBLE);
				} else { 
					// With no comments, the warning text is replaced but its visibility is left as
					// it was, and the screen goes back.
					String warning = "The code you've entered isn't valid. Double check and try again.";
					warnPromotionTextView.setText(warning);
					getHomeActivity().onBackPressed();
				}
			}
		});
	}
}
