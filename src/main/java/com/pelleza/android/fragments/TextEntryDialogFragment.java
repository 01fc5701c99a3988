/*
 * Pop-up dialog that asks for one line of text and hands it to an
 * OptionChooserFragment.OnItemSelected listener when the action bar's right button is tapped, then
 * closes itself. setItems supplies the title and the listener. It must run before the view is
 * created for its title to show; otherwise the title stays "Billing Code".
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.utils.AppUtils;

public class TextEntryDialogFragment extends DialogFragment implements View.OnClickListener  {
    public static TextEntryDialogFragment newInstance() {
        final TextEntryDialogFragment frag = new TextEntryDialogFragment();
        return frag;
    }
    
    protected final String TAG = this.getClass().getSimpleName();
    private String title = "Billing Code";
    private View vRoot;
    private OptionChooserFragment.OnItemSelected mOnFilterSelected;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the frameless PopupDialog style, and setStyle has to run before the dialog is
        // created, which is why it is called in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.PopupDialog);
    }
    
  public void setItems(String title, String defItem, OptionChooserFragment.OnItemSelected onFilterSelected) {
  	this.title = title;
  	this.mOnFilterSelected = onFilterSelected;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	
  	vRoot = inflater.inflate(R.layout.fgmt_text_dialog, container, false);
  	
  	 // set title
      TextView title = (TextView) vRoot.findViewById(R.id.actionbar_title);
      title.setText(this.title); 
      
      // This button is the dialog's only listener, so without it the text never reaches the
      // caller.
      final View vRightButton = vRoot.findViewById(R.id.actionbar_right_btn);
      vRightButton.setVisibility(View.VISIBLE);
      vRightButton.setOnClickListener(this);
      
      return vRoot;
  }
  
  @Override
	public void onClick(View v) {
		switch (v.getId()) {
		 
		 case R.id.actionbar_right_btn:
			 AppUtils.dismissKeyboard(this.getActivity(), v);
				final EditText textEt  = (EditText) getView().findViewById(R.id.forgotPassEmail);
				final String text = textEt.getText().toString();
			 // The listener from setItems is called without a null check, so setItems must have
			 // been called before the button is tapped.
			 mOnFilterSelected.onSelected(text);
			 dismiss();
			 break;
		}
	}
}
