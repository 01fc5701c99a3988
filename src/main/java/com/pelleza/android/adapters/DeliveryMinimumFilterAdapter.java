/*
 * Shows the delivery-minimum option labels as radio rows, checking the one that equals the
 * filter's current selection.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.DeliveryMinimumFilter;
import com.pelleza.android.model.Filters;

public class DeliveryMinimumFilterAdapter extends BaseAdapter<String> {

    private Filters mFilter;

    private static class ViewHolder {
        TextView name;
        RadioButton radio;
    }

    public DeliveryMinimumFilterAdapter( Context context, Filters filters ) {

        super(context, 0, filters.getDeliveryMinFilter().getOptionLabels());
        mFilter = filters;
    }

    @Override
    protected View newView( int position, ViewGroup parent, String item ) {
        View v = mInflater.inflate(R.layout.filter_option_item, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) v.findViewById(R.id.filter_option_name);
        holder.radio = (RadioButton) v.findViewById(R.id.filter_option_radio_button);
        // A non-focusable radio lets the list row, not the button, take focus and receive item
        // clicks.
        holder.radio.setFocusable(false);

        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView( View v, String item, int position ) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // The label is read from the filter again rather than from item. Position also serves as
        // an index into the options enum, so the label list and the enum values must have the same
        // order and length.
        holder.name.setText(mFilter.getDeliveryMinFilter().getOptionLabels().get(position));
        DeliveryMinimumFilter.options[] aux = DeliveryMinimumFilter.options.values();
        if (aux[position] == mFilter.getDeliveryMinFilterSelected()) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }

    }

}
