/*
 * Shows the sort options as radio-button rows, with each option's checked flag driving its radio
 * button. For takeout, bindView greys out positions 2 and 4 and isEnabled reports them as
 * disabled, so the list will not act on them. setServiceType must be called before rows are bound
 * or isEnabled is asked, because both call equals on the stored service type.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.Service;
import com.pelleza.android.model.SortType;

import java.util.List;

public class SortsAdapter extends BaseAdapter<SortType> {

	private static class ViewHolder {
		TextView name;
		RadioButton radio;
		SortType item;
	}
	
	private Service.ServiceType mServiceType;

	public SortsAdapter(Context context, List<SortType> item) {
		super(context, 0, item);
	}

	@Override
	protected View newView(int position, ViewGroup parent,SortType item) {

		View v = mInflater.inflate(R.layout.sort_item, parent, false);
		ViewHolder holder = new ViewHolder();

		holder.name = (TextView) v.findViewById(R.id.sort_type);
		holder.radio = (RadioButton) v.findViewById(R.id.radio_button_option);
		// A focusable child inside a list row would take the touch, so the row itself could no
		// longer be clicked.
		holder.radio.setFocusable(false);
		
		v.setTag(holder);
		
		return v;
	}

	@Override
	protected void bindView(View v, SortType item, int position) {

		ViewHolder holder = (ViewHolder) v.getTag();
		// Keeps the bound option in the holder so code holding the row view can reach its
		// SortType.
		holder.item  = item;		
		holder.radio.setChecked(item.checked);		
		holder.name.setText(item.name);
		// Reset to black on every bind so a row greyed out for takeout does not stay grey after
		// recycling.
		holder.name.setTextColor(Color.BLACK);
		
		// Sort options 2 and 4 do not apply to takeout
		if (mServiceType.equals(Service.ServiceType.takeout)) {
			if(position == 2 || position == 4){
				holder.name.setTextColor(Color.GRAY);
				holder.radio.setSelected(false);		
			}
		} 
	}
	
	public void setServiceType(Service.ServiceType serviceType){
		mServiceType = serviceType;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Disables the same positions that bindView greys out for takeout.
		return !(mServiceType.equals(Service.ServiceType.takeout) && (position == 2 || position == 4));
	}
}
