/*
 * Lets the user choose a cart's tip as a fixed amount, a percentage, or none, and saves it. The
 * cart comes in through the argument bundle. The three radio buttons act as one exclusive group,
 * and the checked button decides which text field is enabled. onActivityCreated preselects a
 * choice from the cart's stored values. Tapping the action bar's right button writes the chosen
 * tip into the cart and zeroes the other kind. It then sends the cart through updateCart and, on
 * success, navigates back.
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
import android.widget.RadioButton;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.services.responses.CreateCartResult;

public class GratuityFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private EditText gratuityFixedTip;
	private EditText gratuityPercentageTip;
	private RadioButton rbFixedTip;
	private RadioButton rbNoTip;
	private RadioButton rbPercentageTip;
	
	private String tag = this.getClass().getSimpleName();

	

	/**
	 * Stores the cart as a Serializable argument under the key "cart", so it is kept with the
	 * fragment's arguments when the framework re-creates the fragment.
	 */
	public static GratuityFragment newInstance(Cart item) {
		Bundle args = new Bundle();
        args.putSerializable("cart", item);

		GratuityFragment f = new GratuityFragment();
		f.setArguments(args);

		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fgmt_gratuity, container,false);


		gratuityFixedTip = (EditText) view.findViewById(R.id.gratuityFixedTip);
		gratuityPercentageTip = (EditText) view.findViewById(R.id.gratuityPercentageTip);
		rbFixedTip = (RadioButton) view.findViewById(R.id.gratuityFixedTipRb);
		// Each radio button reports to onCheckedChanged, which keeps the three mutually exclusive
		// and toggles the two text fields.
		rbFixedTip.setOnCheckedChangeListener(this);
		rbPercentageTip = (RadioButton) view.findViewById(R.id.gratuityPercentageTipRb);
		rbPercentageTip.setOnCheckedChangeListener(this);
		rbNoTip = (RadioButton) view.findViewById(R.id.grauityNoTipSet);
		rbNoTip.setOnCheckedChangeListener(this);
	
		return view;
	}

	/**
	 * Clears the other two buttons when the given one is checked; unchecked events change nothing.
	 * The view must be one of the three tip radio buttons, since it is cast to RadioButton.
	 */
	public void onRadioButtonClicked(View view) {
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    switch(view.getId()) {
	        case R.id.gratuityFixedTipRb:
	            if (checked)
	            {
	            	rbNoTip.setChecked(false);
	            	rbPercentageTip.setChecked(false);
	            }
	            
	            break;
	        case R.id.gratuityPercentageTipRb:
	            if (checked)
	            {
	            	rbNoTip.setChecked(false);
	            	rbFixedTip.setChecked(false);
	            }
	    	            
	            break;
	        case R.id.grauityNoTipSet:
	            if (checked)
	            {
	            	rbPercentageTip.setChecked(false);
	            	rbFixedTip.setChecked(false);
	            }
	            break;
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// The fixed tip is preselected only if it is non-zero and within half a unit of the cart's
		// tip. With tip 10.2 and fixed_tip 10 the difference is 0.2, so the fixed option is
		// checked. With tip 12 and fixed_tip 10 it falls through to the percentage option, and if
		// percentage_tip is also 0 no button is checked.
		double tip = getCart().tip;
		double fixedTipDiff = Math.abs(tip-getCart().fixed_tip);
		
		// Preselect the fixed tip when it matches the cart's current tip, otherwise the percentage tip if one is set
		if ((getCart().fixed_tip!=0) && (fixedTipDiff < 0.5))
		{				
			gratuityFixedTip.setText(String.valueOf(getCart().fixed_tip));
			gratuityFixedTip.setEnabled(true);
			// Checking the button fires onCheckedChanged, which also disables the percentage field
			// and clears the other buttons.
			rbFixedTip.setChecked(true);
		}
		else if (getCart().percentage_tip != 0)
		{
			gratuityPercentageTip.setText(String.valueOf(getCart().percentage_tip));
			gratuityPercentageTip.setEnabled(true);
			rbPercentageTip.setChecked(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroy();	
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		  case R.id.actionbar_right_btn:

			dismissKeyboard(v);
			
			// The checked radio button decides which value is saved; when neither the fixed nor
			// the percentage button is checked, both tip fields in the cart are zeroed.
			if (rbFixedTip.isChecked())
			{
				try{
					String number = gratuityFixedTip.getText().toString();
					
					// An empty field shows a dialog and breaks out of the switch, so doUpdateCart
					// is not reached and the cart keeps its old values.
					if (!(number != null && number.length() != 0))
					{
						showMessageDialog(getActivity(), "Message", "You must enter an amount");						
						break;
					}
					// Text that does not parse throws NumberFormatException, which the catch below
					// only prints; execution then continues to doUpdateCart with the cart's tip
					// values unchanged.
					Double fixedTip = Double.parseDouble(number);
					Log.i(tag, "Setting fixed tip in cart to: " + fixedTip.toString());
					getCart().fixed_tip = fixedTip;
					// Fixed and percentage tips are kept exclusive: setting one zeroes the other.
					getCart().percentage_tip = 0;
					
				} catch(Exception e) {
					e.printStackTrace();
				}				
			}
			else if (rbPercentageTip.isChecked())
			{
				try{
					String number = gratuityPercentageTip.getText().toString();

					if (!(number != null && number.length() != 0))
					{
						showMessageDialog(getActivity(), "Message", "You must enter an amount");							
						break;
					}
					
					Double enteredPercentage = Double.parseDouble(number);					
					
					getCart().fixed_tip = 0;
					getCart().percentage_tip = enteredPercentage;
					Log.i(tag, "Setting percentage tip in cart to: " + enteredPercentage.toString());						
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				getCart().fixed_tip = 0.0;
				getCart().percentage_tip = 0.0;
			}
			
			// Reached in every branch except the empty-field case.
			doUpdateCart();
			
		    break;
		  default:
		    super.onClick(v);
		}
	}
	

	/**
	 * Sends the edited cart through the base class's updateCart. On failure the base onFail
	 * handles the error; on success the fragment leaves by calling the home activity's
	 * onBackPressed.
	 */
	private void doUpdateCart() {	

		updateCart(getCart(),new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				GratuityFragment.this.onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag,"cart updated");
				
				CreateCartResult crr = (CreateCartResult) result;
				getHomeActivity().onBackPressed();
				
			}
		});
	}


	@Override
	protected String getActionBarTitle() {
		return "Gratuity";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}


	@Override
	protected String getActionBarRightBtnText() {
		return "Save";
	}


	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		
		
	    // Unchecking the other buttons re-enters this listener with checked false, which the if
	    // guards ignore, so the calls do not loop. Each checked choice enables only its own text
	    // field, and choosing no tip disables both.
	    switch(view.getId()) {
        case R.id.gratuityFixedTipRb:
            if (checked)
            {
            	gratuityFixedTip.setEnabled(true);
            	rbNoTip.setChecked(false);
            	rbPercentageTip.setChecked(false);

            	gratuityPercentageTip.setEnabled(false);
            }
                        
            break;
        case R.id.gratuityPercentageTipRb:
            if (checked)
            {
            	gratuityPercentageTip.setEnabled(true);
            	gratuityFixedTip.setEnabled(false);
            	
            	rbNoTip.setChecked(false);
            	rbFixedTip.setChecked(false);
            }
    	            
            break;
        case R.id.grauityNoTipSet:
            if (checked)
            {
            	rbPercentageTip.setChecked(false);
            	rbFixedTip.setChecked(false);
            	
            	gratuityPercentageTip.setEnabled(false);
            	gratuityFixedTip.setEnabled(false);
            }
            break;
    }	
	}
}
