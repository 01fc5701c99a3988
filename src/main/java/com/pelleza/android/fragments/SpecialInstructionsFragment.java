/*
 * Edits free-text special instructions for either one menu item or a cart, depending on which
 * newInstance overload built the fragment. onCreateView fills the text box from whichever one is
 * present, checking the menu item first. Text is saved through doUpdateSpecialInstructions both
 * from the Save button and from onPause, as long as the box isn't empty. For a menu item, the text
 * is set on the item and reported through the static SpecialInstructionChanged callback. For a
 * cart, it is written to food_comments and passed to updateCart.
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
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.services.responses.CreateCartResult;

public class SpecialInstructionsFragment extends BaseFragment implements View.OnClickListener {

	private String tag = getClass().getSimpleName();
	private EditText specialInstructionEt;
	/**
	 * Static, so it is shared by all instances, and only the MenuItem overload of newInstance
	 * assigns it.
	 */
	private static com.pelleza.android.fragments.SpecialInstructionsFragment.SpecialInstructionChanged cback;

	public static SpecialInstructionsFragment newInstance(MenuItem item, com.pelleza.android.fragments.SpecialInstructionsFragment.SpecialInstructionChanged myCback) {
		cback = myCback;
		final Bundle args = new Bundle();
		args.putSerializable("menuItem", item);
		final SpecialInstructionsFragment f = new SpecialInstructionsFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Cart getCart() {
		// Reads the "cart" argument. When the fragment was built with a MenuItem this key is
		// absent, so the result is null.
		return (Cart) getArguments().getSerializable("cart");
	}
	
	public static SpecialInstructionsFragment newInstance(Cart item) {
		final Bundle args = new Bundle();
		args.putSerializable("cart", item);
		final SpecialInstructionsFragment f = new SpecialInstructionsFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_special_instructions, container, false);
		// capture our View elements
		specialInstructionEt = (EditText) view.findViewById(R.id.specialInstructionsEditText);
		if (getMenuItem() != null) {
			if (getMenuItem().getSpecialInstructions() != null && getMenuItem().getSpecialInstructions().length() > 0) {
				specialInstructionEt.setText(getMenuItem().getSpecialInstructions());
			}	
		} else {
			// Only a non-empty comment is copied, so otherwise the box stays as inflated.
			if (getCart() != null && getCart().food_comments != null && getCart().food_comments.length() > 0) {
				specialInstructionEt.setText(getCart().food_comments);
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Raised here, once the activity is created and the field from onCreateView exists.
		showKeyboard(specialInstructionEt);
	}
	
	@Override  
    public void onDestroyView() {  
         Log.v(tag, "onDestroyView");  
        super.onDestroyView();  
    } 

	public void onPause() {
		Log.v(tag, "onPause");
		// Leaving the screen saves non-empty text even without Save, while an empty box leaves the
		// stored instructions unchanged.
		final String specialInstrText = specialInstructionEt.getText().toString();
		if (specialInstrText != null && specialInstrText.length() > 0) {
			// save it
			doUpdateSpecialInstructions(specialInstrText);
		}
		super.onPause();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.actionbar_right_btn:
			dismissKeyboard(v);
			// Unlike onPause, this path goes through validateField first, passing the message for
			// a failed check.
			boolean valid = validateField(specialInstructionEt,  "Please insert the special instructions text");
			final String specialInstrText = specialInstructionEt.getText().toString();
			if (valid) {
				doUpdateSpecialInstructions(specialInstrText);
			}
			break;
		 default:
			 super.onClick(v);
			 break;
		}
	}
	
	private void doUpdateSpecialInstructions(final String specialInstrText) {
		if (getMenuItem() != null) {
			// we're editing the menu item
			Log.v(tag, "Updating special instruction on menu item with text: " + specialInstrText);
			getMenuItem().setSpecialInstructions(specialInstrText);
			// The callback may be null when none was given, and the item itself has already been
			// updated by then.
			if (cback != null) cback.specialInstructionsChanged(getMenuItem(), specialInstrText);
		} else {
			Log.v(tag, "Updating special instruction for cart");
			// Changed on the Cart object held in the arguments before that same object is passed
			// to updateCart.
			getCart().food_comments = specialInstrText;
			TaskCallback<Result> cback = new TaskCallback<Result>() {
				public void fail(Context context, Throwable caught) {
					// Failures go to BaseFragment's onFail with the same context and cause.
					SpecialInstructionsFragment.this.onFail(context, caught);
				}
				public void success(Context context, Result result) {
					Log.i(tag, "cart updated");
					CreateCartResult res = (CreateCartResult) result;
				}
			};
			updateCart(getCart(), cback);
		}
	
	}
	
	protected String getActionBarTitle() {
		return "Special Instructions";
	}

	protected boolean hasActionBar() {
		return true;
	}
		
	/**
	 * Implemented by whoever opens this fragment for a menu item, and called with the item and the
	 * new text after the item has been updated.
	 */
	public interface SpecialInstructionChanged {
		public void specialInstructionsChanged(MenuItem item, final String specialInstrText);
	}
}
