/*
 * Shows a frameless price filter dialog whose list is filled by a PricesFilterAdapter built around
 * this fragment's Filters object. Closing the dialog, with the Done button or by cancelling it,
 * reports back through OnPriceFilterSelected. The caller must therefore register a listener with
 * setOnPriceFilterSelected before the dialog can be closed.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.adapters.PricesFilterAdapter;
import com.pelleza.android.model.Filters;

public class PriceFilterFragment extends DialogFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	private PricesFilterAdapter adapter;
	
	private Button doneBtn;
	
	private View vRoot;
	
	private ListView vList;
	
	/**
	 * Created with the fragment and handed to the adapter in onCreateView, so the list and this
	 * fragment share the same Filters object.
	 */
	private Filters mFilter = Filters.newInstance();
	
	public interface OnPriceFilterSelected {
		public void onDoneSelected();
	}
	
	private OnPriceFilterSelected mOnPriceFilterSelected;
	
	
	
	public static PriceFilterFragment newInstance() {
		
		PriceFilterFragment f = new PriceFilterFragment();
		
		return f;
	}
	
	public void setOptions(String op) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate because a DialogFragment's style has to be chosen before its dialog
		// is created.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FilterDialog);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vRoot = inflater.inflate(R.layout.fgmt_price_filter, container,
				false);

		vList = (ListView) vRoot.findViewById(R.id.price_filter);

		vList.setOnItemClickListener(this);
		
		doneBtn = (Button) vRoot.findViewById(R.id.doneBtn);
		doneBtn.setOnClickListener(this);
		
		adapter = new PricesFilterAdapter(getActivity().getApplicationContext(), mFilter);
		
		 ((TextView)vRoot.findViewById(R.id.actionbar_title)).setText("Prices");

		vList.setAdapter(adapter);
		
		return vRoot;
	}

	public void setOnPriceFilterSelected(OnPriceFilterSelected priceSelected) {
		mOnPriceFilterSelected = priceSelected;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doneBtn: {
			// The listener must already be set: it is called before dismiss(), with no null check.
			mOnPriceFilterSelected.onDoneSelected();
			dismiss();
			break;
		}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling, by the back key or a touch outside, is reported the same way as Done, so the
		// caller hears about every close.
		mOnPriceFilterSelected.onDoneSelected();
		super.onCancel(dialog);
	}
}
