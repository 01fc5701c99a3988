/*
 * Shows the distance option labels as radio rows and checks the one matching the filter's distance
 * selection, but only once the distance options are marked changed.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.Filters;

public class DistanceFilterAdapter extends BaseAdapter<String> {

    private static class ViewHolder {
        TextView name;
        RadioButton radio;
    }

    private Filters mFilter;

    public DistanceFilterAdapter( Context context, Filters filters ) {

        super(context, 0, filters.getDistanceFilterOptions().getOptionLabels());
        mFilter = filters;
    }

    @Override
    protected View newView( int position, ViewGroup parent, String item ) {
        View v = mInflater.inflate(R.layout.filter_option_item, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) v.findViewById(R.id.filter_option_name);
        holder.radio = (RadioButton) v.findViewById(R.id.filter_option_radio_button);
        // Non-focusable, so taps go to the list row rather than to the radio.
        holder.radio.setFocusable(false);

        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView( View v, String item, int position ) {
        ViewHolder holder = (ViewHolder) v.getTag();

        holder.name.setText(mFilter.getDistanceFilterOptions().getOptionLabels().get(position));
        // Position indexes the options enum directly, so the labels and the enum values must share
        // order and length.
        DistanceFilter.options aux[] = DistanceFilter.options.values();
        // When changed is false, no radio state is set, so a row keeps whatever checked state its
        // view already had.
        if (mFilter.getDistanceFilterOptions().changed) {
            if (aux[position] == mFilter.getDistanceFilterSelected()) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }
        }
    }

}
