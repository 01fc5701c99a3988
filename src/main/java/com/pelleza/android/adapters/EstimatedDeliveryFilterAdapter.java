/*
 * Shows estimated-delivery options as radio rows, checking the one equal to the filter's current
 * selection.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.EstimatedDeliveryFilter;
import com.pelleza.android.model.Filters;

public class EstimatedDeliveryFilterAdapter extends BaseAdapter<String> {
    private Filters mFilter;

    private static class ViewHolder {
        TextView name;
        RadioButton radio;
    }

    public EstimatedDeliveryFilterAdapter( Context context, Filters filter ) {
        // The label list only fixes how many rows there are; bindView takes each row's text from
        // the options enum.
        super(context, 0, filter.getEstimatedDeliveryFilter().getOptionLabels());
        mFilter = filter;
    }

    @Override
    protected View newView( int position, ViewGroup parent, String item ) {

        View v = mInflater.inflate(R.layout.filter_option_item, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) v.findViewById(R.id.filter_option_name);
        holder.radio = (RadioButton) v.findViewById(R.id.filter_option_radio_button);
        // Non-focusable, so the list row, not the radio, receives item clicks.
        holder.radio.setFocusable(false);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView( View v, String item, int position ) {
        ViewHolder holder = (ViewHolder) v.getTag();
        EstimatedDeliveryFilter.options[] aux = EstimatedDeliveryFilter.options
                .values();
        // Position is used as the enum index, so a label list longer than the enum makes this
        // indexing throw.
        holder.name.setText(aux[position].label_option());
        // Selection is compared by identity, which for enum constants is the same as equality.
        if (aux[position] == mFilter.getEstimatedDeliveryFilterSelected()) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }

    }
}
