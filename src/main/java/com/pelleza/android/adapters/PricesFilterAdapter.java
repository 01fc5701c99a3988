/*
 * Shows price options as check-box rows whose label and option are both taken from
 * PricesFilter.options.values() by position. Checking or unchecking a box edits the selected-price
 * list of the shared Filters object in place, so the caller sees the change without a callback.
 * Checking calls addToList, which ignores an option whose getValue is already present. Unchecking
 * calls removeToList.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.PricesFilter;

public class PricesFilterAdapter extends BaseAdapter<String> {

	private Filters mFilter;

	public PricesFilterAdapter(Context context, Filters filter) {
		super(context, 0, filter.getPricesFilter().getOptionLabels());
		mFilter = filter;
	}

	@Override
	protected View newView(int pos, ViewGroup parent, String item) {

		View v = mInflater.inflate(R.layout.filter_row_checkbox, parent, false);
		ViewHolder holder = new ViewHolder();

		holder.name = (TextView) v.findViewById(R.id.Filter_type_option);

		holder.check = (CheckBox) v.findViewById(R.id.Filter_checked);

		// The check box's tag is the position the row is bound to, set in bindView. Positions index
		// PricesFilter.options.values(), so the label order must match the enum declaration order.
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int poson = (Integer) buttonView.getTag();
				PricesFilter.options[] aux = PricesFilter.options.values();
				if (isChecked) {
					addToList(aux[poson]);
				} else {
					removeToList(aux[poson]);
				}

			}
		});

		v.setTag(holder);

		return v;
	}

	@Override
	protected void bindView(View v, String item, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		PricesFilter.options[] aux = PricesFilter.options.values();
		holder.name.setText(aux[position].label_option());
		// The tag comes first, so a change of state reaches the listener with this row's option.
		holder.check.setTag(position);
		// When a reused box flips state, the listener fires with a state equal to membership.
		// addToList then finds a duplicate, or removeToList finds nothing, so the selection is
		// unchanged.
		holder.check.setChecked(mFilter.getPricesFilterSelected().contains(aux[position]));
	}

	public void addToList(PricesFilter.options value) {
		boolean isRepeat = false;
		for (int i = 0; i < mFilter.getPricesFilterSelected().size(); i++) {
			if (value.getValue() == mFilter.getPricesFilterSelected().get(i).getValue()) isRepeat = true;
		}
		// Only the first selected entry is compared: a smaller value is inserted in front, any
		// other is appended. For example, [2] plus 1 gives [1, 2], and [2] plus 3 gives [2, 3].
		if (!isRepeat)
			if (mFilter.getPricesFilterSelected().size() > 0) {
				for (int i = 0; i < mFilter.getPricesFilterSelected().size(); i++) {
					if (value.getValue() < mFilter.getPricesFilterSelected().get(i).getValue()) {
						mFilter.getPricesFilterSelected().add(i, value);
						return;
					} else {
						mFilter.getPricesFilterSelected().add(value);
						return;
					}
				}
			} else {
				mFilter.getPricesFilterSelected().add(value);
			}
	}

	public void removeToList(PricesFilter.options value) {
		for (int i = 0; i < mFilter.getPricesFilterSelected().size(); i++) {
			// An entry with an equal getValue triggers removal by equals of the option itself.
			if (value.getValue() == mFilter.getPricesFilterSelected().get(i).getValue()) mFilter.getPricesFilterSelected().remove(value);
		}
	}

	/**
	 * Row 0 has its own type, so the list keeps separate reused views for the first row.
	 */
	@Override
	public int getItemViewType(int position) {
		// Return a value between 0 and (getViewTypeCount - 1)
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must be at least 1.
		return 2;
	}

	private static class ViewHolder {
		TextView name;
		CheckBox check;
	}
}
