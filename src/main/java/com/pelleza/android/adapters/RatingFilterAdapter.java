/*
 * Shows rating filter options as radio rows. Row 0 is an "Any" text row, and every other row shows
 * a five-star bar set to its option's value. The checked radio follows mFilter's selected rating
 * option. This adapter only reads that option and never writes it. The radios are not focusable so
 * that taps reach the list row itself.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.RatingFilter;

public class RatingFilterAdapter extends BaseAdapter<String> {

	private Filters mFilter;

	public RatingFilterAdapter(Context context, Filters filter) {
		super(context, 0, filter.getRatingFilter().getOptionLabels());
		mFilter = filter;
	}

	@Override
	protected View newView(int position, ViewGroup parent, String item) {
		View v;
		ViewHolder holder = new ViewHolder();
		// The view type picks the layout. Row 0 has no rating bar and the other rows have no name,
		// so bindView touches the bar only for non-zero types.
		if (getItemViewType(position) == 0) {
			v = mInflater.inflate(R.layout.filter_option_item, parent, false);

			holder.name = (TextView) v.findViewById(R.id.filter_option_name);
			holder.radio = (RadioButton) v.findViewById(R.id.filter_option_radio_button);

			holder.radio.setFocusable(false);

			holder.name.setText("Any");
			holder.radio.setEnabled(true);

		} else {
			v = mInflater.inflate(R.layout.filter_rating_item, parent, false);

			holder.rating = (RatingBar) v.findViewById(R.id.ratingBar_option);
			holder.radio = (RadioButton) v.findViewById(R.id.filter_rating_option_radio_button);

			holder.radio.setFocusable(false);

			holder.rating.setNumStars(5);

			holder.radio.setEnabled(true);
		}
		v.setTag(holder);

		return v;
	}

	@Override
	protected void bindView(View v, String item, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		RatingFilter.options[] aux = RatingFilter.options.values();
		if (getItemViewType(position) != 0) {
			// The stars come from the option's value, so an option whose value is 3 shows three
			// filled stars.
			holder.rating.setRating(aux[position].getValue());
		}

		// Set both ways because a reused row may still carry a previous check.
		if (aux[position].equals(mFilter.getRatingOptionSelected())) {
			holder.radio.setChecked(true);
		} else {
			holder.radio.setChecked(false);
		}
	}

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
		RadioButton radio;
		RatingBar rating;
	}
}
