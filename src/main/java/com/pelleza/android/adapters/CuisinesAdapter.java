/*
 * Binds the cuisine list of a Filters object to checkbox rows and keeps that object's
 * selected-cuisine list in step with the checkboxes. Each bound checkbox gets a listener that adds
 * or removes its cuisine, matched by name, and is then set from whether that name is already
 * selected.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Filters;

public class CuisinesAdapter extends BaseAdapter<CuisineType> {

    private static class ViewHolder {
        CheckBox check;
        TextView name;
    }

    public Filters mFilter;

    public CuisinesAdapter( Context context, Filters filter ) {

        super(context, 0, filter.getCuisineFilter().getList());
        mFilter = filter;
    }

    @Override
    protected View newView( int position, ViewGroup parent, CuisineType item ) {
        View v = mInflater.inflate(R.layout.filter_cuisine_row, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) v.findViewById(R.id.cuisine_type);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView( View v, final CuisineType item, int position ) {
        ViewHolder holder = (ViewHolder) v.getTag();
        final CuisineType ct = item;
        holder.check = (CheckBox) v.findViewById(R.id.cuisine_checkBox);
        // The new listener replaces whatever listener a recycled checkbox carried, so it must be
        // attached before setChecked below, which may fire it for this row's cuisine.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (isChecked) {
                    addToList(ct);

                } else {

                    removeToList(ct);
                }

            }
        });
        // Firing the listener here does no harm. Checking calls addToList, which skips a name that
        // is already selected, and unchecking calls removeToList, which then finds nothing to
        // remove.
        holder.check.setChecked(findInSelected(ct));
        // A count of -1 shows the bare name; otherwise, for example, name Thai with count 4 shows
        // "Thai (4)".
        if (item.count == -1) {
            holder.name.setText(item.name);
        } else {
            holder.name.setText(item.name + " (" + item.count + ")");
        }

    }

    /**
     * Scans the whole selected list for an equal name and appends only when none is found, so each
     * name is selected at most once.
     */
    public void addToList( CuisineType value ) {
        boolean isRepeat = false;
        for (int i = 0; i < mFilter.getCuisineFilterSelected().size(); i++) {
            if (value.name.equals(mFilter.getCuisineFilterSelected().get(i).name)) {
                isRepeat = true;
            }
        }
        if (!isRepeat) {
            value.setChecked(true);
            mFilter.getCuisineFilterSelected().add(value);
        }
    }

    /**
     * Removes only the first entry whose name matches and clears the item's checked flag; a name
     * that is not selected leaves the list unchanged.
     */
    public void removeToList( CuisineType value ) {

        for (int i = 0; i < mFilter.getCuisineFilterSelected().size(); i++) {
            if (value.name.equals(mFilter.getCuisineFilterSelected().get(i).name)) {
                value.setChecked(false);
                mFilter.getCuisineFilterSelected().remove(i);
                break;
            }
        }

    }

    /**
     * Matches by name, as addToList does; a null selection list reads as unchecked.
     */
    public boolean findInSelected( CuisineType ct ) {
        boolean state = false;

        if (mFilter.getCuisineFilterSelected() != null) {

            for (int i = 0; i < mFilter.getCuisineFilterSelected().size(); i++) {
                if (mFilter.getCuisineFilterSelected().get(i).name.equals(ct.name)) {
                    state = true;
                    return state;
                }

            }

        }
        return state;

    }

}
