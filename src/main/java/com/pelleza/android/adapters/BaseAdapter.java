/*
 * Generic ArrayAdapter base that owns the row list and splits getView into two steps: newView,
 * called only when no recycled view is offered, and bindView, called for every row. Subclasses
 * keep per-row view references in a holder that they store as the view's tag in newView and read
 * back in bindView.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseAdapter<T> extends ArrayAdapter<T>
{
    protected LayoutInflater mInflater;
    protected List<T> items;
    protected List<T> sourceItems;
    
    public BaseAdapter( Context context, int resource, List<T> items )
    {
        super(context, resource, items);
        this.items = items;
        sourceItems = items;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public final View getView( int position, View convertView, ViewGroup parent )
    {
        T item = items.get(position);
        View v;
        if ( convertView == null )
        {
            v = newView(position, parent, item);
        }
        else
        {
            v = convertView;
        }
        bindView(v, item, position);
        return v;
    }

    public void addFirst( T item )
    {
        items.add(0, item);
        notifyDataSetChanged();
    }

    protected abstract void bindView( View v, T item, int position );

    protected abstract View newView( int position, ViewGroup parent, T item );

}
